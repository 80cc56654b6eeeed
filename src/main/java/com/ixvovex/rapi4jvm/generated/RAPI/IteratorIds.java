/*
 * Method table for the Iterator interface. Each MethodInfo pairs a numeric id and a name with
 * dispatch into IteratorSkeleton. heartbeat, getVersion and reset expect a reply and implement
 * invoke. requestNextBlock, requestSearchBlocks and close are one-way and implement notify. In
 * each MethodInfo the other of these two methods is empty. The nested classes for each method list
 * the argument names and positional ids of its input and output scopes, which the stubs and
 * skeleton pass to enterScope. Methods is ordered by id so that Methods[id] works, and
 * getMethodInfo(String) builds a name map on first use.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.MethodInfo;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

import java.util.HashMap;
import java.util.Map;

// GENERATED CODE, PLEASE DO NOT MODIFY MANUALLY
public final class IteratorIds {
	public static final class Method  {
		public static final class Info {
			/**
			 * The id given to each MethodInfo must equal its index in Methods, here 0.
			 */
			public static final MethodInfo heartbeat           = new MethodInfo(0, "heartbeat") {
				// This notify is empty, so heartbeat has an effect only as a call with a reply. A
				// one-way heartbeat does nothing.
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}

				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {
					((IteratorSkeleton)skel).heartbeatInvoke(pe, pi);
				}
			};
			public static final MethodInfo getVersion           = new MethodInfo(1, "getVersion") {
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}

				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {
					((IteratorSkeleton)skel).getVersionInvoke(pe, pi);
				}
			};
			public static final MethodInfo reset           = new MethodInfo(2, "reset") {
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}

				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {
					((IteratorSkeleton)skel).resetInvoke(pe, pi);
				}
			};
			/**
			 * This invoke is empty, so a two-way call to requestNextBlock does nothing and writes
			 * no reply scope.
			 */
			public static final MethodInfo requestNextBlock           = new MethodInfo(3, "requestNextBlock") {
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {
					((IteratorSkeleton)skel).requestNextBlockNotify(pe);
				}

				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {}
			};
			public static final MethodInfo requestSearchBlocks           = new MethodInfo(4, "requestSearchBlocks") {
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {
					((IteratorSkeleton)skel).requestSearchBlocksNotify(pe);
				}

				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {}
			};
			public static final MethodInfo close           = new MethodInfo(5, "close") {
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {
					((IteratorSkeleton)skel).closeNotify(pe);
				}

				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {}
			};
		}

		public final static class heartbeat {
			public final static class InArg {
				public final static String[] Names = { };
				public final static class ID {
				}
			}
	
			public final static class OutArg {
				public final static String[] Names = { };
				public final static class ID {
				}
			}
		}
		public final static class getVersion {
			public final static class InArg {
				public final static String[] Names = { };
				public final static class ID {
				}
			}
	
			public final static class OutArg {
				public final static String[] Names = { "returnValue" };
				public final static class ID {
					public final static int returnValue = 0;
				}
			}
		}
		public final static class reset {
			public final static class InArg {
				/**
				 * dataVersion and status appear both as inputs and as outputs. resetInvoke reads
				 * them, lets reset change them, and writes them back at output positions 0 and 1.
				 */
				public final static String[] Names = { "firstValidRequestNr", "dataVersion", "status" };
				public final static class ID {
					public final static int firstValidRequestNr = 0;
					public final static int dataVersion = 1;
					public final static int status = 2;
				}
			}
	
			public final static class OutArg {
				public final static String[] Names = { "dataVersion", "status" };
				public final static class ID {
					public final static int dataVersion = 0;
					public final static int status = 1;
				}
			}
		}
		public final static class requestNextBlock {
			public final static class InArg {
				public final static String[] Names = { "requestNr" };
				public final static class ID {
					public final static int requestNr = 0;
				}
			}
	
			public final static class OutArg {
				public final static String[] Names = { };
				public final static class ID {
				}
			}
		}
		public final static class requestSearchBlocks {
			public final static class InArg {
				/**
				 * tuple is an int sequence at position 2, read by extractIntSequence.
				 */
				public final static String[] Names = { "firstValidRequestNr", "nrBlocks", "tuple" };
				public final static class ID {
					public final static int firstValidRequestNr = 0;
					public final static int nrBlocks = 1;
					public final static int tuple = 2;
				}
			}
	
			public final static class OutArg {
				public final static String[] Names = { };
				public final static class ID {
				}
			}
		}
		public final static class close {
			public final static class InArg {
				public final static String[] Names = { };
				public final static class ID {
				}
			}
	
			public final static class OutArg {
				public final static String[] Names = { };
				public final static class ID {
				}
			}
		}
	}

	/**
	 * Each entry sits at the index equal to its id. For example, Methods[3] is requestNextBlock
	 * with id 3.
	 */
	public static final MethodInfo[] Methods =  {
		Method.Info.heartbeat,
		Method.Info.getVersion,
		Method.Info.reset,
		Method.Info.requestNextBlock,
		Method.Info.requestSearchBlocks,
		Method.Info.close,
	};

	/**
	 * This map stays null until the first lookup by name.
	 */
	private static Map<String, MethodInfo> mapName2MethodInfo;
	/**
	 * The method is synchronized, so concurrent first calls build the map only once. An unknown
	 * name returns null. If two methods shared a name, the later entry in Methods would replace
	 * the earlier one.
	 */
	public static final synchronized MethodInfo getMethodInfo(String methodName) {
		if (mapName2MethodInfo == null) {
			mapName2MethodInfo = new HashMap<String, MethodInfo>();
			for (int i = 0; i < Methods.length; i++) {
				MethodInfo m = Methods[i];
				mapName2MethodInfo.put(m.getName(), m);
			}
		}
		return mapName2MethodInfo.get(methodName);
	}
}
