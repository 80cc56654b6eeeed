/*
 * Lists the field names of ProfileStatistics and the position of each field. Every ID constant
 * must equal the index of its name in Names; for example, numQueuedRequests is 7 and Names[7] is
 * "numQueuedRequests".
 */
package com.ixvovex.LicenseServer;

public final class ProfileStatisticsIds {
    
	public static final class Field 
	{
		/**
		 * The order here fixes field positions, so inserting a name mid-list shifts every later
		 * ID.
		 */
		public static final String[] Names = new String[] {
								"name" //$NON-NLS-1$
								,"isDefault" //$NON-NLS-1$
								,"attachedLicense" //$NON-NLS-1$
								,"numConnectionsMax" //$NON-NLS-1$
								,"numConnectionsGranted" //$NON-NLS-1$
								,"numConnectionsGrantedMax" //$NON-NLS-1$
								,"numConnectionsGrantedAtLicenseMax" //$NON-NLS-1$
								,"numQueuedRequests" //$NON-NLS-1$
								,"numQueuedRequestsMax" //$NON-NLS-1$
		};
		/**
		 * Positions used by ProfileStatistics when extracting and inserting each field.
		 */
		public static final class ID
		{
			public static final int name = 0	;
			public static final int isDefault = 1	;
			public static final int attachedLicense = 2	;
			public static final int numConnectionsMax = 3	;
			public static final int numConnectionsGranted = 4	;
			public static final int numConnectionsGrantedMax = 5	;
			public static final int numConnectionsGrantedAtLicenseMax = 6	;
			public static final int numQueuedRequests = 7	;
			public static final int numQueuedRequestsMax = 8	;
		}
	}
}
