/*
 * Holds the lookup table for the iterator callback methods: a MethodInfo for each method, numbered
 * 0 to 5, that forwards a packet to the matching IteratorCallBackSkeleton method, plus per-method
 * argument name arrays and index constants. heartbeat and getVersion do their work in invoke,
 * which gets a packet extractor and inserter, while the four data callbacks do theirs in notify,
 * which gets only an extractor; the other method of each entry is empty. The Methods array lists
 * the entries in id order, and getMethodInfo builds a name lookup over it on first use.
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

public final class IteratorCallBackIds {
	public static final class Method {
		public static final class Info {
			/**
			 * Id 0. notify is empty, and invoke casts the skeleton to IteratorCallBackSkeleton and
			 * passes both extractor and inserter to it; an ISkeletonObject of any other type would
			 * throw ClassCastException at that cast.
			 */
			public static final MethodInfo heartbeat = new MethodInfo(0, "heartbeat") {
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {
				}
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException,com.ixvovex.armi.TimeOutException {
					((IteratorCallBackSkeleton)skel).heartbeatInvoke(pe, pi);
				}
			};
			/**
			 * Id 1, handled like heartbeat through invoke; its one out argument is returnValue, at
			 * index 0 in getVersion.OutArg.
			 */
			public static final MethodInfo getVersion = new MethodInfo(1, "getVersion") {
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {
				}
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException,com.ixvovex.armi.TimeOutException {
					((IteratorCallBackSkeleton)skel).getVersionInvoke(pe, pi);
				}
			};
			/**
			 * Id 2. Only notify does work, forwarding the extractor to onDoubleDataNotify; invoke
			 * is empty, so a call that arrives through invoke does nothing.
			 */
			public static final MethodInfo onDoubleData = new MethodInfo(2, "onDoubleData") {
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {
					((IteratorCallBackSkeleton)skel).onDoubleDataNotify(pe);
				}
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException,com.ixvovex.armi.TimeOutException {
				}
			};
			/**
			 * Same shape as onDoubleData with id 3, forwarding to onIntDataNotify.
			 */
			public static final MethodInfo onIntData = new MethodInfo(3, "onIntData") {
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {
					((IteratorCallBackSkeleton)skel).onIntDataNotify(pe);
				}
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException,com.ixvovex.armi.TimeOutException {
				}
			};
			public static final MethodInfo onBoolData = new MethodInfo(4, "onBoolData") {
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {
					((IteratorCallBackSkeleton)skel).onBoolDataNotify(pe);
				}
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException,com.ixvovex.armi.TimeOutException {
				}
			};
			/**
			 * Id 5, the last entry; ids 2 through 5 all follow the notify-only pattern.
			 */
			public static final MethodInfo onStringData = new MethodInfo(5, "onStringData") {
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {
					((IteratorCallBackSkeleton)skel).onStringDataNotify(pe);
				}
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException,com.ixvovex.armi.TimeOutException {
				}
			};
		} // END - class: Info
		public static final class heartbeat {
			public static final class InArg {
				/**
				 * Both name arrays are empty and both ID classes have no constants, because
				 * heartbeat has no arguments in either direction.
				 */
				public static final String[] Names = new String[]{
				};
				public static final class ID {
				}
			}
			public static final class OutArg {
				public static final String[] Names = new String[]{
				};
				public static final class ID {
				}
			} // END - class: OutArg
		} // END - class: heartbeat
		public static final class getVersion {
			public static final class InArg {
				public static final String[] Names = new String[]{
				};
				public static final class ID {
				}
			}
			public static final class OutArg {
				public static final String[] Names = new String[]{
					"returnValue"
				};
				public static final class ID {
					public static final int returnValue = 0;
				}
			} // END - class: OutArg
		} // END - class: getVersion
		public static final class onDoubleData {
			public static final class InArg {
				/**
				 * Names and ID agree by position: for example, ID.values is 3 and Names[3] is
				 * "values", so indexing Names with an id gives that argument's name.
				 */
				public static final String[] Names = new String[]{
					"requestNr",
					"seqNr",
					"tuples",
					"values",
					"status"
				};
				public static final class ID {
					public static final int requestNr = 0;
					public static final int seqNr = 1;
					public static final int tuples = 2;
					public static final int values = 3;
					public static final int status = 4;
				}
			}
			/**
			 * No out arguments, which fits the empty invoke for this method.
			 */
			public static final class OutArg {
				public static final String[] Names = new String[]{
				};
				public static final class ID {
				}
			} // END - class: OutArg
		} // END - class: onDoubleData
		public static final class onIntData {
			public static final class InArg {
				public static final String[] Names = new String[]{
					"requestNr",
					"seqNr",
					"tuples",
					"values",
					"status"
				};
				public static final class ID {
					public static final int requestNr = 0;
					public static final int seqNr = 1;
					public static final int tuples = 2;
					public static final int values = 3;
					public static final int status = 4;
				}
			}
			public static final class OutArg {
				public static final String[] Names = new String[]{
				};
				public static final class ID {
				}
			} // END - class: OutArg
		} // END - class: onIntData
		public static final class onBoolData {
			public static final class InArg {
				public static final String[] Names = new String[]{
					"requestNr",
					"seqNr",
					"tuples",
					"values",
					"status"
				};
				public static final class ID {
					public static final int requestNr = 0;
					public static final int seqNr = 1;
					public static final int tuples = 2;
					public static final int values = 3;
					public static final int status = 4;
				}
			}
			public static final class OutArg {
				public static final String[] Names = new String[]{
				};
				public static final class ID {
				}
			} // END - class: OutArg
		} // END - class: onBoolData
		public static final class onStringData {
			public static final class InArg {
				public static final String[] Names = new String[]{
					"requestNr",
					"seqNr",
					"tuples",
					"values",
					"status"
				};
				public static final class ID {
					public static final int requestNr = 0;
					public static final int seqNr = 1;
					public static final int tuples = 2;
					public static final int values = 3;
					public static final int status = 4;
				}
			}
			public static final class OutArg {
				public static final String[] Names = new String[]{
				};
				public static final class ID {
				}
			} // END - class: OutArg
		} // END - class: onStringData
	} // END - class: Method
	/**
	 * Lists the six entries in the same order as their ids, so Methods[i] holds the MethodInfo
	 * created with id i; getMethodInfo reads this array to build its map.
	 */
	public static final MethodInfo Methods[] = {
		Method.Info.heartbeat,
		Method.Info.getVersion,
		Method.Info.onDoubleData,
		Method.Info.onIntData,
		Method.Info.onBoolData,
		Method.Info.onStringData
	};
	/**
	 * Stays null until the first getMethodInfo call fills it.
	 */
	private static Map<String, MethodInfo> mapName2MethodInfo = null;
	/**
	 * synchronized, so the check and the build of the map run under the class lock. The map gets
	 * one put per entry of Methods, keyed by that entry's getName(), and a name that is not
	 * present returns null from HashMap.get.
	 */
	public static final synchronized MethodInfo getMethodInfo(String methodName) {
		if (mapName2MethodInfo == null) {
			mapName2MethodInfo = new HashMap<String, MethodInfo>();
			for (int i = 0; i < Methods.length; i++) {
				MethodInfo m = Methods[i];
				// A repeated name would replace the earlier entry, since HashMap.put overwrites.
				mapName2MethodInfo.put(m.getName(), m);
			}
		}

		return mapName2MethodInfo.get(methodName);
	}
} // END - class: IteratorCallBackIds
