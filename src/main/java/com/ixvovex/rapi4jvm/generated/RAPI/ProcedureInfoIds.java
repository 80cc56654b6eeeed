/*
 * Field name table and index constant for the single arguments field of ProcedureInfo.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

public final class ProcedureInfoIds
{
	public final static class Field
	{
		public static final String[] Names = {"arguments"};
		
		public final static class ID
		{
			public static final int arguments = 0;
		}
	}
}
