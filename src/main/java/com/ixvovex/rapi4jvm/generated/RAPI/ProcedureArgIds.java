package com.ixvovex.rapi4jvm.generated.RAPI;

// These descriptions are global and shared by the client and the server side of the module
public final class ProcedureArgIds
{
	public static final class Field
	{
		/**
		 * Array position equals the ID below, e.g. Names[ID.name] is "name".
		 */
		public static final String[] Names = { 
			"dimension",
			"type",
			"inout",
			"name",
		};
		public static final class ID
		{
			public static final int dimension = 0;
			public static final int type = 1;
			public static final int inout = 2;
			public static final int name = 3;
		}
	}
}
