/*
 * Describes the remote calls of the procedure interface: for each call, a MethodInfo with its
 * numeric id and name, plus the argument name tables and index constants used to scope packet
 * reads and writes. ProcedureSkeleton looks a call up by id in Methods or by name through
 * getMethodInfo. It then calls that entry's invoke or notify, which casts the skeleton to
 * ProcedureSkeleton and runs the matching ...Invoke or ...Notify method. ProcedureStub passes the
 * same MethodInfo objects to createRequest and the same Names and ID constants when packing
 * arguments, so both ends agree on the layout. heartbeat, getVersion, initProcedure and
 * getArgument do their work in invoke with a reply inserter, while run, cancelRun and close do
 * theirs only in notify.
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

public final class ProcedureIds
{
    public final static class Method
    {
        /**
         * One MethodInfo per remote call; the first constructor argument is the id, and it must
         * equal the entry's position in Methods because ProcedureSkeleton indexes that array with
         * a received id.
         */
        public final static class Info
        {
            /**
             * Request/response call: invoke forwards to heartbeatInvoke, which writes an empty
             * reply into pi, while notify does nothing because the stub sends heartbeat through
             * execute with a completion handler.
             */
            public static final MethodInfo heartbeat = new MethodInfo(0,"heartbeat") {
                
                @Override
                public void notify(ISkeletonObject skel, IPacketExtractor pe)
                {
                }
                
                @Override
                public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
                {
                    ( (ProcedureSkeleton)skel).heartbeatInvoke(pe, pi);
                }
            };
            public static final MethodInfo getVersion = new MethodInfo(1,"getVersion") {
                
                @Override
                public void notify(ISkeletonObject skel, IPacketExtractor pe)
                {
                }
                
                @Override
                public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
                {
                    ( (ProcedureSkeleton)skel).getVersionInvoke(pe, pi);
                }
            };
            /**
             * Forwards to initProcedureInvoke, which answers with the updated status record and an
             * int result.
             */
            public static final MethodInfo initProcedure = new MethodInfo(2,"initProcedure") {
                
                @Override
                public void notify(ISkeletonObject skel, IPacketExtractor pe)
                {
                }
                
                @Override
                public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
                {
                    ( (ProcedureSkeleton)skel).initProcedureInvoke(pe, pi);
                }
            };
            /**
             * Forwards to getArgumentInvoke, whose reply carries type, name and status back
             * alongside the IData result.
             */
            public static final MethodInfo getArgument = new MethodInfo(3,"getArgument") {
                
                @Override
                public void notify(ISkeletonObject skel, IPacketExtractor pe)
                {
                }
                
                @Override
                public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
                {
                    ( (ProcedureSkeleton)skel).getArgumentInvoke(pe, pi);
                }
            };
            /**
             * One-way call: only notify does work, handing the packet to runNotify with no
             * inserter, and invoke is empty, so dispatching run through invoke performs nothing.
             */
            public static final MethodInfo run = new MethodInfo(4,"run") {
                
                @Override
                public void notify(ISkeletonObject skel, IPacketExtractor pe)
                {
                    ( (ProcedureSkeleton)skel).runNotify(pe);
                }
                
                @Override
                public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
                {
                }
            };
            /**
             * Handled like run, only through notify, which reaches cancelRunNotify.
             */
            public static final MethodInfo cancelRun = new MethodInfo(5,"cancelRun") {
                
                @Override
                public void notify(ISkeletonObject skel, IPacketExtractor pe)
                {
                    ( (ProcedureSkeleton)skel).cancelRunNotify(pe);
                }
                
                @Override
                public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
                {
                }
            };
            /**
             * Also one-way: notify reaches closeNotify, and invoke does nothing.
             */
            public static final MethodInfo close = new MethodInfo(6,"close") {
                
                @Override
                public void notify(ISkeletonObject skel, IPacketExtractor pe)
                {
                    ( (ProcedureSkeleton)skel).closeNotify(pe);
                }
                
                @Override
                public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
                {
                }
            };
        }

        /**
         * Per-call argument tables: Names holds the field names given to enterScope, and each ID
         * constant is that field's index into Names, so adding a field means extending both in the
         * same order.
         */
        public final static class heartbeat
        {
            public final static class InArg
            {
                /**
                 * heartbeat carries no arguments in either direction, so both Names arrays are
                 * empty and ID holds no constants.
                 */
                public static final String[] Names = {};

                public final static class ID
                {
                }
            }

            public final static class OutArg
            {
                public static final String[] Names = {};

                public final static class ID
                {
                }
            }
        }

        public final static class getVersion
        {
            public final static class InArg
            {
                public static final String[] Names = {};

                public final static class ID
                {
                }
            }

            public final static class OutArg
            {
                /**
                 * The string result is the only output, at index 0.
                 */
                public static final String[] Names = {"returnValue"};

                public final static class ID
                {
                    public static final int returnValue = 0;
                }
            }
        }

        public final static class initProcedure
        {
            public final static class InArg
            {
                /**
                 * status appears as an input at index 1 and again as an output at OutArg index 0,
                 * so it works as an in/out record: the skeleton reads it, passes it to the
                 * implementation and writes it back.
                 */
                public static final String[] Names = {"idCallBack", "status"};

                public final static class ID
                {
                    public static final int idCallBack = 0;
                    public static final int status = 1;
                }
            }

            public final static class OutArg
            {
                public static final String[] Names = {"status", "returnValue"};

                public final static class ID
                {
                    public static final int status = 0;
                    public static final int returnValue = 1;
                }
            }
        }

        public final static class getArgument
        {
            public final static class InArg
            {
                /**
                 * Only index is input-only; type, name and status return at OutArg indices 0 to 2
                 * as in/out values, and returnValue follows last at index 3.
                 */
                public static final String[] Names = {"index", "type", "name", "status"};

                public final static class ID
                {
                    public static final int index = 0;
                    public static final int type = 1;
                    public static final int name = 2;
                    public static final int status = 3;
                }
            }

            public final static class OutArg
            {
                public static final String[] Names = {"type", "name", "status", "returnValue"};

                public final static class ID
                {
                    public static final int type = 0;
                    public static final int name = 1;
                    public static final int status = 2;
                    public static final int returnValue = 3;
                }
            }
        }

        public final static class run
        {
            public final static class InArg
            {
                /**
                 * run sends a request number and a string sequence, and OutArg is empty because
                 * the call gets no reply.
                 */
                public static final String[] Names = {"requestNr", "arguments"};

                public final static class ID
                {
                    public static final int requestNr = 0;
                    public static final int arguments = 1;
                }
            }

            public final static class OutArg
            {
                public static final String[] Names = {};

                public final static class ID
                {
                }
            }
        }

        public final static class cancelRun
        {
            public final static class InArg
            {
                public static final String[] Names = {};

                public final static class ID
                {
                }
            }

            public final static class OutArg
            {
                public static final String[] Names = {};

                public final static class ID
                {
                }
            }
        }

        public final static class close
        {
            public final static class InArg
            {
                public static final String[] Names = {};

                public final static class ID
                {
                }
            }

            public final static class OutArg
            {
                public static final String[] Names = {};

                public final static class ID
                {
                }
            }
        }
    }
    
    /**
     * Indexed by method id: entry i must be the MethodInfo built with id i (0 heartbeat through 6
     * close), so a received id of 4, for example, selects run.
     */
    public static final MethodInfo[] Methods = {
        Method.Info.heartbeat,
        Method.Info.getVersion,
        Method.Info.initProcedure,
        Method.Info.getArgument,
        Method.Info.run,
        Method.Info.cancelRun,
        Method.Info.close,
    };
    
    /**
     * Name lookup cache, null until the first getMethodInfo call builds it under that method's
     * class lock.
     */
    private static Map<String,MethodInfo> mapName2MethodInfo = null;
    
    /**
     * Lookups are exact-match on the String key, and an unknown name yields null because
     * HashMap.get finds no entry.
     */
    public static final synchronized MethodInfo getMethodInfo(String methodName)
    {
        // Lazy initialization of method info map
        if(mapName2MethodInfo == null)
        {
            // Filled from Methods, so a call can be found by name only if it is listed there, and
            // if two entries shared a name the later one would replace the earlier.
            mapName2MethodInfo = new HashMap<String,MethodInfo>();
            for(int i = 0; i < Methods.length; i++)
            {
                MethodInfo m = Methods[i];
                mapName2MethodInfo.put(m.getName(), m);
            }
        }
        return mapName2MethodInfo.get(methodName);
    }
}
