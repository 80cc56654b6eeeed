package com.ixvovex.rapi4jvm.generated.RAPI;

/**
 * The types in the IF are defined in scopes
 * The scope name and the names of the nested
 * scopes are the types id's used to parse and
 * reconstruct the types.  
 */
public final class DataInfoIds
{
	public static final class Field
	{
		/**
		 * Each ID is the index of its field's name in Names. DataInfo uses both, so change them
		 * together.
		 */
		public static final class ID
		{
			public static final int Dimension = 0;
			public static final int RootSets = 1;
			public static final int DomainSets = 2;
			public static final int ReadOnly = 3;
		}
		
		public static final String Names[] = new String[] { "Dimension", "RootSets", "DomainSets", "ReadOnly" };
	}
}
