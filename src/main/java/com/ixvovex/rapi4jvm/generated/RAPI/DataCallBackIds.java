/*
 * Describes the remote calls of a data callback interface, so that incoming packets can be routed
 * to a DataCallBackSkeleton. Each method has a MethodInfo whose notify or invoke casts the
 * skeleton and passes it the packet extractor, plus a packet inserter when a reply is expected.
 * For every method, nested InArg and OutArg classes hold the argument names and the integer field
 * ids used in packets. Methods lists all four descriptors, and getMethodInfo resolves a method
 * name to its descriptor through a map that is filled once.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.MethodInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Method ids and argument scopes for the data callback interface. Each method's id equals its
 * position in Methods.
 */
public final class DataCallBackIds {
  /**
   * Info holds the dispatch descriptors. The per-method classes below give field names and ids for
   * each direction of a call.
   */
  public static final class Method {
    public static final class Info {
      /**
       * heartbeat and getVersion are request/reply: they are dispatched through invoke, and notify
       * does nothing.
       */
      public final static MethodInfo heartbeat =
          new MethodInfo(0, "heartbeat") {
            // Empty body: a heartbeat delivered as a notification is dropped without reaching the
            // skeleton.
            public void notify(com.ixvovex.armi.ISkeletonObject skel,
                com.ixvovex.armi.IPacketExtractor pe) { 
            }

            // The cast needs the skeleton to be a DataCallBackSkeleton, or a ClassCastException is
            // thrown before any reply is written. The throws clause lets UserException and
            // TimeOutException propagate out of the dispatch.
            public void invoke(com.ixvovex.armi.ISkeletonObject skel,
                com.ixvovex.armi.IPacketExtractor pe,
                com.ixvovex.armi.IPacketInserter pi)
                throws com.ixvovex.armi.UserException,
                com.ixvovex.armi.TimeOutException { ((DataCallBackSkeleton) skel).heartbeatInvoke(
                    pe, pi); }
          };
      public final static MethodInfo getVersion =
          new MethodInfo(1, "getVersion") {
            public void notify(com.ixvovex.armi.ISkeletonObject skel,
                com.ixvovex.armi.IPacketExtractor pe) {
            }

            // getVersionInvoke gets pi to write its reply into. OutArg.ID.returnValue puts that
            // reply at field id 0.
            public void invoke(com.ixvovex.armi.ISkeletonObject skel,
                com.ixvovex.armi.IPacketExtractor pe,
                com.ixvovex.armi.IPacketInserter pi)
                throws com.ixvovex.armi.UserException,
                com.ixvovex.armi.TimeOutException { ((DataCallBackSkeleton) skel).getVersionInvoke(
                    pe, pi); }
          };
      /**
       * flushComplete and onData are one-way: they are dispatched through notify, and invoke does
       * nothing. The stub sends them without a completion handler.
       */
      public final static MethodInfo flushComplete =
          new MethodInfo(2, "flushComplete") {
            public void notify(com.ixvovex.armi.ISkeletonObject skel,
                com.ixvovex.armi.IPacketExtractor pe) { ((DataCallBackSkeleton) skel).flushCompleteNotify(
                pe); }

            // Empty body: a one-way method has no reply, so invoking flushComplete writes nothing
            // into pi.
            public void invoke(com.ixvovex.armi.ISkeletonObject skel,
                com.ixvovex.armi.IPacketExtractor pe,
                com.ixvovex.armi.IPacketInserter pi)
                throws com.ixvovex.armi.UserException,
                com.ixvovex.armi.TimeOutException {
            }
          };
      public final static MethodInfo onData =
          new MethodInfo(3, "onData") {
            // Only pe is passed, because a one-way call has no inserter to reply through.
            public void notify(com.ixvovex.armi.ISkeletonObject skel,
                com.ixvovex.armi.IPacketExtractor pe) { ((DataCallBackSkeleton) skel).onDataNotify(pe); 
            }

            public void invoke(com.ixvovex.armi.ISkeletonObject skel,
                com.ixvovex.armi.IPacketExtractor pe,
                com.ixvovex.armi.IPacketInserter pi)
                throws com.ixvovex.armi.UserException,
                com.ixvovex.armi.TimeOutException {
            }
          };
    }

    public static final class heartbeat {
      public static final class InArg {
        /**
         * An empty Names array marks a direction with no arguments, and the matching ID class then
         * has no constants.
         */
        public static final String[] Names = new String[] {
            };

        public static final class ID {}
      }

      public static final class OutArg {
        public static final String[] Names = new String[] {
            };

        public static final class ID {}
      }
    }

    public static final class getVersion {
      public static final class InArg {
        public static final String[] Names = new String[] {
            };

        public static final class ID {}
      }

      public static final class OutArg {
        public static final String[] Names = new String[] { "returnValue",
            };

        /**
         * There is a single output, so its id is 0 and Names holds only "returnValue".
         */
        public static final class ID {
          public static final int returnValue = 0;
        }
      }
    }

    public static final class flushComplete {
      public static final class InArg {
        /**
         * Names are listed in ID order: requestNr 0, status 1.
         */
        public static final String[] Names = new String[] { "requestNr",
            "status", };

        public static final class ID {
          public static final int requestNr = 0;

          public static final int status = 1;
        }
      }

      public static final class OutArg {
        public static final String[] Names = new String[] {
            };

        public static final class ID {}
      }
    }

    public static final class onData {
      public static final class InArg {
        /**
         * Names are listed in ID order: requestNr 0, offset 1, elements 2, status 3.
         */
        public static final String[] Names = new String[] { "requestNr",
            "offset", "elements", "status", };

        public static final class ID {
          public static final int requestNr = 0;

          public static final int offset = 1;

          public static final int elements = 2;

          public static final int status = 3;
        }
      }

      public static final class OutArg {
        public static final String[] Names = new String[] {
            };

        public static final class ID {}
      }
    }
  }

  /**
   * The order must follow the MethodInfo ids 0 to 3, because lookup by id indexes this array
   * directly.
   */
  public static final MethodInfo[] Methods =
      new MethodInfo[] { Method.Info.heartbeat, Method.Info.getVersion,
          Method.Info.flushComplete, Method.Info.onData, };

  /**
   * Stays null until the first getMethodInfo call. It is touched only inside that synchronized
   * method, so every fill and read happens under the class lock.
   */
  private static Map<String, MethodInfo> mapName2MethodInfo;

  /**
   * The name map is built on the first lookup. An unknown name returns null.
   */
  public static final synchronized MethodInfo getMethodInfo(String methodName) {
    // Because the method is synchronized on the class, two threads cannot both see null and build
    // separate maps.
    if (mapName2MethodInfo == null) {
      mapName2MethodInfo = new HashMap<String, MethodInfo>();

      for (int i = 0; i < Methods.length; i++) {
        MethodInfo m = Methods[i];
        // On a duplicate name, put keeps the later entry. The four names here differ, so each maps
        // to its own descriptor.
        mapName2MethodInfo.put(m.getName(), m);
      }
    }

    // Example: "onData" returns Method.Info.onData with id 3, while "ondata" returns null because
    // HashMap keys are case sensitive.
    return mapName2MethodInfo.get(methodName);
  }
}
