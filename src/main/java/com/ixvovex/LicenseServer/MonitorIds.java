/*
 * Describes the remote IMonitor calls by number and name. Each call has a MethodInfo in
 * Method.Info and a nested class with its ID and the names and indexes of its input and output
 * arguments. The Methods array lists the MethodInfo entries in ID order. getMethodInfo resolves a
 * call name to its MethodInfo through a map that is built on first use.
 */
package com.ixvovex.LicenseServer;

import java.util.HashMap;
import java.util.Map;

public final class MonitorIds {
  public final static class Method {
	
	  public final static class Info {
	    /**
	     * The number passed to each MethodInfo equals the ID constant of the matching nested class
	     * and its position in Methods; for example, GetServerStatistics is 2 in all three places.
	     */
	    public static final com.ixvovex.armi.MethodInfo heartbeat = new com.ixvovex.armi.MethodInfo( 0, "heartbeat");
		public static final com.ixvovex.armi.MethodInfo getVersion = new com.ixvovex.armi.MethodInfo( 1, "getVersion");
		public static final com.ixvovex.armi.MethodInfo GetServerStatistics = new com.ixvovex.armi.MethodInfo( 2, "GetServerStatistics");
		public static final com.ixvovex.armi.MethodInfo ResetCounters = new com.ixvovex.armi.MethodInfo( 3, "ResetCounters");
		public static final com.ixvovex.armi.MethodInfo GetStartupTime = new com.ixvovex.armi.MethodInfo( 4, "GetStartupTime");
		public static final com.ixvovex.armi.MethodInfo GetLastMessages = new com.ixvovex.armi.MethodInfo( 5, "GetLastMessages");
	  }
	  
	  /**
	   * A call with no arguments or no result keeps an empty Names array and an empty ID class, so
	   * the same shape holds for every call.
	   */
	  public final static class heartbeat {
	    public static final int ID = 0;
	
	    public final static class InArg {
	    	public final static String[] Names = {
			};
	
	      	public final static class ID {
		
	      	}
	    }
	
	    public final static class OutArg {
			public final static String[] Names = {
			};
		
			public final static class ID {
		
			}
	    }
	  }
	
	  public final static class getVersion {
	    public static final int ID = 1;
	
	    public final static class InArg {
	    	public final static String[] Names = {
			};
	
	      	public final static class ID {
		
	      	}
	    }
	
	    /**
	     * A call with a result has exactly one output argument, named returnValue, at index 0.
	     */
	    public final static class OutArg {
			public final static String[] Names = {
				"returnValue"
			};
		
			public final static class ID {
				public static final int returnValue = 0;
			}
	    }
	  }
	
	  public final static class GetServerStatistics {
	    public static final int ID = 2;
	
	    public final static class InArg {
	    	public final static String[] Names = {
				"getLicenses",
				"getProfiles",
				"getClients",
				"getHistory"
			};
	
	      	/**
	      	 * The input indexes follow the parameter order of GetServerStatistics, from
	      	 * getLicenses at 0 to getHistory at 3.
	      	 */
	      	public final static class ID {
			public static final int getLicenses = 0;
			public static final int getProfiles = 1;
			public static final int getClients = 2;
			public static final int getHistory = 3;
		
	      	}
	    }
	
	    public final static class OutArg {
			public final static String[] Names = {
				"returnValue"
			};
		
			public final static class ID {
				public static final int returnValue = 0;
			}
	    }
	  }
	
	  public final static class ResetCounters {
	    public static final int ID = 3;
	
	    public final static class InArg {
	    	public final static String[] Names = {
			};
	
	      	public final static class ID {
		
	      	}
	    }
	
	    public final static class OutArg {
			public final static String[] Names = {
			};
		
			public final static class ID {
		
			}
	    }
	  }
	
	  public final static class GetStartupTime {
	    public static final int ID = 4;
	
	    public final static class InArg {
	    	public final static String[] Names = {
			};
	
	      	public final static class ID {
		
	      	}
	    }
	
	    public final static class OutArg {
			public final static String[] Names = {
				"returnValue"
			};
		
			public final static class ID {
				public static final int returnValue = 0;
			}
	    }
	  }
	
	  public final static class GetLastMessages {
	    public static final int ID = 5;
	
	    public final static class InArg {
	    	public final static String[] Names = {
				"numMessages",
				"notOlderThan"
			};
	
	      	/**
	      	 * numMessages is index 0 and notOlderThan is index 1, matching the parameter order of
	      	 * GetLastMessages.
	      	 */
	      	public final static class ID {
			public static final int numMessages = 0;
			public static final int notOlderThan = 1;
		
	      	}
	    }
	
	    public final static class OutArg {
			public final static String[] Names = {
				"returnValue"
			};
		
			public final static class ID {
				public static final int returnValue = 0;
			}
	    }
	  }
  }
  
  /**
   * Element i is the MethodInfo whose number is i, so indexing this array by a call's ID yields
   * its MethodInfo.
   */
  public final static com.ixvovex.armi.MethodInfo[] Methods = {
  	Method.Info.heartbeat,
	Method.Info.getVersion,
	Method.Info.GetServerStatistics,
	Method.Info.ResetCounters,
	Method.Info.GetStartupTime,
	Method.Info.GetLastMessages
  };
  
  /**
   * Stays null until the first lookup, which builds the map from Methods.
   */
  private static Map<String, com.ixvovex.armi.MethodInfo> mapName2MethodInfo = null;
  
  /**
   * Being synchronized, the method builds the map at most once even under concurrent first calls.
   * A name not found in Methods returns null, because HashMap.get yields null for a missing key.
   */
  public static final synchronized com.ixvovex.armi.MethodInfo getMethodInfo( String methodName) {
  	if( mapName2MethodInfo == null) {
  		mapName2MethodInfo = new HashMap<String, com.ixvovex.armi.MethodInfo>();
  		for( int i = 0; i < Methods.length; i += 1) {
  			com.ixvovex.armi.MethodInfo m = Methods[i];
  			// Keys are the MethodInfo names. Because the six names in Methods are all distinct, no
  			// entry overwrites another.
  			mapName2MethodInfo.put( m.getName(), m);  			
  		}
  	}
  	
  	return mapName2MethodInfo.get( methodName);
  }
}
