/*
 * Describes the server interface's three remote calls (heartbeat, getVersion and createSession)
 * with their ids, names and argument tables, laid out the same way as ProcedureIds. Every entry
 * here replies: invoke casts the skeleton to ServerSkeleton and runs the matching ...Invoke
 * method, while notify is empty. Methods lists the entries in id order, and getMethodInfo builds a
 * name lookup from that array on its first call.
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

public final class ServerIds
{
    public final static class Method
    {
        public final static class Info
        {
            /**
             * Ids 0 and 1 repeat the heartbeat and getVersion ids of ProcedureIds, but invoke here
             * casts to ServerSkeleton, so it throws ClassCastException for any skeleton that is
             * not one.
             */
            public static final MethodInfo heartbeat = new MethodInfo(0,"heartbeat") {
                
                @Override
                public void notify(ISkeletonObject skel, IPacketExtractor pe)
                {
                }
                
                @Override
                public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
                {
                    ( (ServerSkeleton)skel).heartbeatInvoke(pe, pi);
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
                    ( (ServerSkeleton)skel).getVersionInvoke(pe, pi);
                }
            };
            /**
             * createSession replies with an updated status and a result, so all of its handling is
             * in invoke.
             */
            public static final MethodInfo createSession = new MethodInfo(2,"createSession") {
                
                @Override
                public void notify(ISkeletonObject skel, IPacketExtractor pe)
                {
                }
                
                @Override
                public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
                {
                    ( (ServerSkeleton)skel).createSessionInvoke(pe, pi);
                }
            };
        }

        public final static class heartbeat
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
                 * The string result is the single output, at index 0.
                 */
                public static final String[] Names = {"returnValue"};

                public final static class ID
                {
                    public static final int returnValue = 0;
                }
            }
        }

        public final static class createSession
        {
            public final static class InArg
            {
                /**
                 * apiVersion and callback are input-only, while status goes in at index 2 and
                 * comes back at OutArg index 0, so it works as an in/out record.
                 */
                public static final String[] Names = {"apiVersion", "callback", "status"};

                public final static class ID
                {
                    public static final int apiVersion = 0;
                    public static final int callback = 1;
                    public static final int status = 2;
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
    }
    
    /**
     * Listed in id order, 0 to 2, matching each constructor id, the same layout as
     * ProcedureIds.Methods.
     */
    public static final MethodInfo[] Methods = {
        Method.Info.heartbeat,
        Method.Info.getVersion,
        Method.Info.createSession,
    };
    
    /**
     * Built once, on the first lookup; because the accessor is synchronized, two threads making
     * their first call together cannot both build it.
     */
    private static Map<String,MethodInfo> mapName2MethodInfo = null;
    
    public static final synchronized MethodInfo getMethodInfo(String methodName)
    {
        // Lazy initialization of method info map
        if(mapName2MethodInfo == null)
        {
            // Built from Methods, so a call missing from that array cannot be found by name.
            mapName2MethodInfo = new HashMap<String,MethodInfo>();
            for(int i = 0; i < Methods.length; i++)
            {
                MethodInfo m = Methods[i];
                mapName2MethodInfo.put(m.getName(), m);
            }
        }
        // An unknown name returns null rather than throwing.
        return mapName2MethodInfo.get(methodName);
    }
}
