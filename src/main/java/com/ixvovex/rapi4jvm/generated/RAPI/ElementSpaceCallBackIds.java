/*
 * Describes the wire methods of an element space callback: each MethodInfo pairs a numeric id and
 * a name with dispatch into ElementSpaceCallBackSkeleton. Request-reply methods run through
 * invoke, which receives a reply inserter. One-way methods run through notify, which receives only
 * the extractor, and the unused entry point of each is left empty. Nested classes list each
 * method's argument names in wire order with matching index constants, and Methods together with
 * getMethodInfo allow lookup by name.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

public final class ElementSpaceCallBackIds 
{
	public static final class Method
	{
		public static final class Info
		{
			/**
			 * Id 0; notify is empty because heartbeat expects a reply and is only run through
			 * invoke.
			 */
			public static final com.ixvovex.armi.MethodInfo heartbeat = new com.ixvovex.armi.MethodInfo(0, "heartbeat")
			{
				public void notify(ISkeletonObject skel, IPacketExtractor pe) 
				{
					// This is a regular method, it should not be executed here.
				}
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException,TimeOutException
				{
					((ElementSpaceCallBackSkeleton)skel).heartbeatInvoke(pe, pi);
				}
			};
			public static final com.ixvovex.armi.MethodInfo getVersion = new com.ixvovex.armi.MethodInfo(1, "getVersion")
			{
				public void notify(ISkeletonObject skel, IPacketExtractor pe) 
				{
					// This is a regular method, it should not be executed here.
				}
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException,TimeOutException
				{
					((ElementSpaceCallBackSkeleton)skel).getVersionInvoke(pe, pi);
				}
			};
			/**
			 * One-way: the skeleton is reached only through notify, and invoke does nothing since
			 * no reply is produced.
			 */
			public static final com.ixvovex.armi.MethodInfo onElementNames = new com.ixvovex.armi.MethodInfo(2, "onElementNames")
			{
				public void notify(ISkeletonObject skel, IPacketExtractor pe) 
				{
					((ElementSpaceCallBackSkeleton)skel).onElementNamesNotify(pe);
				}
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException,TimeOutException
				{
					// This is an asynchronous method, it should not be invoked here.
				}
			};
			public static final com.ixvovex.armi.MethodInfo newElementNumbers = new com.ixvovex.armi.MethodInfo(3, "newElementNumbers")
			{
				public void notify(ISkeletonObject skel, IPacketExtractor pe) 
				{
					((ElementSpaceCallBackSkeleton)skel).newElementNumbersNotify(pe);
				}
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException,TimeOutException
				{
					// This is an asynchronous method, it should not be invoked here.
				}
			};
		}
		public static final class heartbeat
		{
			public static final class InArg
			{
				/**
				 * An empty array means the method takes no in-arguments; the ID class is empty to
				 * match.
				 */
				public static final String[] Names = 
				{
				};
				public static final class ID
				{
				}
			}
			public static final class OutArg
			{
				public static final String[] Names = 
				{
				};
				public static final class ID
				{
				}
			}
		}
		public static final class getVersion
		{
			public static final class InArg
			{
				public static final String[] Names = 
				{
				};
				public static final class ID
				{
				}
			}
			public static final class OutArg
			{
				public static final String[] Names = 
				{
					"returnValue", 
				};
				public static final class ID
				{
					/**
					 * Each ID constant is the position of its name in Names, here returnValue at
					 * 0.
					 */
					public static final int returnValue = 0;
				}
			}
		}
		public static final class onElementNames
		{
			public static final class InArg
			{
				/**
				 * The order fixes the wire indices: requestNr 0, totalLength 1, offset 2, names 3,
				 * status 4, as the ID constants below repeat.
				 */
				public static final String[] Names = 
				{
					"requestNr", 
					"totalLength", 
					"offset", 
					"names", 
					"status", 
				};
				public static final class ID
				{
					public static final int requestNr = 0;
					public static final int totalLength = 1;
					public static final int offset = 2;
					public static final int names = 3;
					public static final int status = 4;
				}
			}
			public static final class OutArg
			{
				public static final String[] Names = 
				{
				};
				public static final class ID
				{
				}
			}
		}
		public static final class newElementNumbers
		{
			public static final class InArg
			{
				/**
				 * Same rule as above: requestNr 0, nrs 1, status 2.
				 */
				public static final String[] Names = 
				{
					"requestNr", 
					"nrs", 
					"status", 
				};
				public static final class ID
				{
					public static final int requestNr = 0;
					public static final int nrs = 1;
					public static final int status = 2;
				}
			}
			public static final class OutArg
			{
				public static final String[] Names = 
				{
				};
				public static final class ID
				{
				}
			}
		}
	}

	/**
	 * Entries are listed in id order 0 to 3, so Methods[i] carries id i.
	 */
	public final static com.ixvovex.armi.MethodInfo[] Methods = 
    {

		Method.Info.heartbeat, 

		Method.Info.getVersion, 

		Method.Info.onElementNames, 

		Method.Info.newElementNumbers, 

    };


    /**
     * Built lazily on the first call; synchronized so concurrent first callers cannot build the
     * map twice or read it half filled. For example, getMethodInfo("onElementNames") returns the
     * entry with id 2, while an unknown name gets null from the map.
     */
    public final static synchronized com.ixvovex.armi.MethodInfo getMethodInfo(String methodName)
    {
    	if (mapName2MethodInfo == null)
    	{ 
    		mapName2MethodInfo = new java.util.HashMap<String, com.ixvovex.armi.MethodInfo>();
    	    for (int i=0; i<Methods.length; i++)
    		{
    			com.ixvovex.armi.MethodInfo m = Methods[i];
    			mapName2MethodInfo.put(m.getName(), m);
    		}
    	}
    	
    	return mapName2MethodInfo.get(methodName);
    }

    /**
     * Stays null until getMethodInfo first runs; it is only touched inside that synchronized
     * method.
     */
    private static java.util.Map<String, com.ixvovex.armi.MethodInfo> mapName2MethodInfo;
}
