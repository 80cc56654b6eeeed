/*
 * Holds the numbering for ISlave's three remote calls: each MethodInfo pairs an id with a name.
 * For each call, empty or one-name argument tables give the slots the stub enters. Methods lists
 * the entries in id order, and getMethodInfo builds a name lookup from that list on its first
 * call.
 */
package com.ixvovex.armi.core.generated.SlaveMaster;

import java.util.HashMap;
import java.util.Map;

/**
 * Method and argument tables for ISlave calls.
 */
public final class SlaveIds {
  public final static class Method {

	  public final static class Info {
	    /**
	     * Ids 0 to 2 equal the ID constants of the nested classes below and the positions in
	     * Methods.
	     */
	    public static final com.ixvovex.armi.MethodInfo heartbeat = new com.ixvovex.armi.MethodInfo( 0, "heartbeat");
	    public static final com.ixvovex.armi.MethodInfo getVersion = new com.ixvovex.armi.MethodInfo( 1, "getVersion");
	    public static final com.ixvovex.armi.MethodInfo terminate = new com.ixvovex.armi.MethodInfo( 2, "terminate");
	  }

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

	    public final static class OutArg {
	    	public final static String[] Names = {
				"returnValue"
			};

	      	public final static class ID {
				public static final int returnValue = 0;
	      	}
	    }
	  }

	  /**
	   * terminate takes and returns nothing, yet its empty tables still give the stub a scope to
	   * enter and leave.
	   */
	  public final static class terminate {
	    public static final int ID = 2;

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
  }

  public final static com.ixvovex.armi.MethodInfo[] Methods = {
	Method.Info.heartbeat,
	Method.Info.getVersion,
	Method.Info.terminate
  };

  /**
   * Stays null until the first getMethodInfo call, and is filled and read only under the class
   * lock.
   */
  private static Map<String, com.ixvovex.armi.MethodInfo> mapName2MethodInfo = null;

  /**
   * Synchronized so the one-time fill runs once; "terminate" gives the id-2 entry, and an unknown
   * or differently cased name gives null.
   */
  public static final synchronized com.ixvovex.armi.MethodInfo getMethodInfo( String methodName) {
  	if( mapName2MethodInfo == null) {
  		mapName2MethodInfo = new HashMap<String, com.ixvovex.armi.MethodInfo>();
  		for( int i = 0; i < Methods.length; i += 1) {
  			com.ixvovex.armi.MethodInfo m = Methods[i];
  			mapName2MethodInfo.put( m.getName(), m);
  		}
  	}
  	return mapName2MethodInfo.get( methodName);
  }
}
