/*
 * Fixes the index of each LogonHistory counter, from numLogons at 0 to numLogoffBySockError at 5.
 * Each index matches the counter's position in Names, so the two lists must change together.
 */
package com.ixvovex.LicenseServer;

public final class LogonHistoryIds {
  public final static class Field {
	  public final static String[] Names = {
	    "numLogons",
	    "numLogoffByClient",
	    "numLogoffByAdmin",
	    "numLogoffByLostConnections",
	    "numLogoffByTimeOut",
	    "numLogoffBySockError"
	  };
	
	  public final static class ID {
	    public static final int numLogons = 0;
	    public static final int numLogoffByClient = 1;
	    public static final int numLogoffByAdmin = 2;
	    public static final int numLogoffByLostConnections = 3;
	    public static final int numLogoffByTimeOut = 4;
	    public static final int numLogoffBySockError = 5;
	  }
  }
  
}
