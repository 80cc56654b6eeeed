/*
 * Field names of the Filter record, where a name's position is its ID, so domains is 0 and
 * elements is 1.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

public final class FilterIds 
{
	public final static class Field 
	{
		public final static String[] Names  = {
		"domains",		"elements",		};
		public final static class ID {
		public final static int		domains=0;
		public final static int		elements=1;
		}
	}
}
