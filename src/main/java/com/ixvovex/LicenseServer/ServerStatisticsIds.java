/*
 * Pairs five field names with their positions, using the same layout rule as ProfileStatisticsIds:
 * ID.timeSince is 4 and Names[4] is "timeSince".
 */
package com.ixvovex.LicenseServer;

public final class ServerStatisticsIds {
    
	public static final class Field 
	{
		public static final String[] Names = new String[] {
								"licenses" //$NON-NLS-1$
								,"profiles" //$NON-NLS-1$
								,"clients" //$NON-NLS-1$
								,"history" //$NON-NLS-1$
								,"timeSince" //$NON-NLS-1$
		};
		public static final class ID
		{
			public static final int licenses = 0	;
			public static final int profiles = 1	;
			public static final int clients = 2	;
			public static final int history = 3	;
			public static final int timeSince = 4	;
		}
	}
}
