/*
 * Pairs each ClientStatistics field name with a fixed index: each ID constant equals that name's
 * position in Names, so hostAddress is 2 and Names[2] is "hostAddress".
 */
package com.ixvovex.LicenseServer;

public final class ClientStatisticsIds {
  public final static class Field {
	  public final static String[] Names = {
	    "username",
	    "hostName",
	    "hostAddress",
	    "profile",
	    "loggedOnSince",
	    "sequenceNumber"
	  };
	
	  public final static class ID {
	    public static final int username = 0;
	    public static final int hostName = 1;
	    public static final int hostAddress = 2;
	    public static final int profile = 3;
	    public static final int loggedOnSince = 4;
	    public static final int sequenceNumber = 5;
	  }
  }
  
}
