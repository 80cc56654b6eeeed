/*
 * Maps each LicenseStatistics field name to a fixed index. Each ID constant equals the position of
 * the matching name in Names; for example, numConnectionsGranted is 5 and Names[5] is
 * "numConnectionsGranted". The two lists must change together.
 */
package com.ixvovex.LicenseServer;

public final class LicenseStatisticsIds {
  public final static class Field {
	  public final static String[] Names = {
	    "name",
	    "filename",
	    "startDate",
	    "expirationDate",
	    "numConnectionsMax",
	    "numConnectionsGranted",
	    "numConnectionsGrantedMax",
	    "numQueuedRequests",
	    "numQueuedRequestsMax",
	    "invalidMessage"
	  };
	
	  public final static class ID {
	    public static final int name = 0;
	    public static final int filename = 1;
	    public static final int startDate = 2;
	    public static final int expirationDate = 3;
	    public static final int numConnectionsMax = 4;
	    public static final int numConnectionsGranted = 5;
	    public static final int numConnectionsGrantedMax = 6;
	    public static final int numQueuedRequests = 7;
	    public static final int numQueuedRequestsMax = 8;
	    public static final int invalidMessage = 9;
	  }
  }
  
}
