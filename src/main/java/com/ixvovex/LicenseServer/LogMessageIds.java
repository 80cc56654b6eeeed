/*
 * Fixes the index of each LogMessage field: text is 0, time is 1 and sequenceNumber is 2, matching
 * their positions in Names.
 */
package com.ixvovex.LicenseServer;

public final class LogMessageIds {
  public final static class Field {
	  public final static String[] Names = {
	    "text",
	    "time",
	    "sequenceNumber"
	  };
	
	  public final static class ID {
	    public static final int text = 0;
	    public static final int time = 1;
	    public static final int sequenceNumber = 2;
	  }
  }
  
}
