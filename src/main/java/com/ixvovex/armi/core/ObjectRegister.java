/*
 * Resolves published names to remote objects through a fixed lookup call on object id 0. On the
 * calling side lookupRemoteObject sends the name as the single in-argument and reads back an
 * object id. On the answering side Skeleton.invokePacket looks the name up in the engine and
 * writes back the id of the published skeleton. Both sides share LOOKUP and the IN_NAMES and
 * OUT_NAMES scope tables, so changing one side's argument layout breaks the other.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.BaseCompletionHandler;
import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IObjectRegister;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteRequest;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.MethodInfo;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

/**
 * The objects that a peer publishes by name. Every core answers lookups on object id 0.
 */
class ObjectRegister implements IObjectRegister
{
    static final int OBJECT_ID = 0;
    /**
     * The register's only method, so the skeleton answers every method id with this info.
     */
    static final MethodInfo LOOKUP = new MethodInfo(0, "lookupRemoteObject");
    static final String[] IN_NAMES = { "name" };
    static final String[] OUT_NAMES = { "returnValue" };

    private final Connection m_Connection;

    ObjectRegister(Connection connection)
    {
        m_Connection = connection;
    }

    @Override
    public IRemoteObject lookupRemoteObject(String name) throws TimeOutException
    {
        class Result extends BaseCompletionHandler
        {
            int objectId;

            @Override
            public void complete(IPacketExtractor pe)
            {
                pe.enterScope(OUT_NAMES);
                // Reads out-argument 0, the id the answering skeleton wrote.
                objectId = pe.extractInt(0, null);
                pe.leaveScope();
            }
        }
        Result r = new Result();
        IRemoteRequest rr = new RemoteObject(OBJECT_ID, m_Connection).createRequest(LOOKUP, r);
        IPacketInserter pi = rr.getPacketInserter();
        pi.enterScope(IN_NAMES);
        pi.insertString(0, name);
        pi.leaveScope();
        // The lookup declares only TimeOutException, so a UserException from the call is rethrown
        // wrapped in an unchecked RuntimeException.
        try
        {
            rr.execute();
        }
        catch (UserException ex)
        {
            throw new RuntimeException(ex);
        }
        // The skeleton sends 0 for an unknown name, so 0 yields null; any other id, say 7, becomes
        // a RemoteObject for id 7 on this same connection.
        return r.objectId == 0 ? null : new RemoteObject(r.objectId, m_Connection);
    }

    /**
     * The local side: answers a lookup with the id of the skeleton published under the name, or 0.
     */
    static class Skeleton implements ISkeletonObject
    {
        private final Engine m_Core;

        Skeleton(Engine core)
        {
            m_Core = core;
        }

        @Override
        public void invokePacket(int methodId, IPacketExtractor pe, IPacketInserter pi)
        {
            pe.enterScope(IN_NAMES);
            String name = pe.extractString(0, null);
            pe.leaveScope();
            ISkeletonObject published = m_Core.getPublished(name);
            pi.enterScope(OUT_NAMES);
            // An unpublished name is answered with 0, which the calling side turns into null.
            pi.insertInt(0, published == null ? 0 : published.getLocalObjectId());
            pi.leaveScope();
        }

        @Override
        public MethodInfo getMethodInfo(String methodName)
        {
            return LOOKUP.getName().equals(methodName) ? LOOKUP : null;
        }

        @Override
        public MethodInfo getMethodInfo(int methodId)
        {
            // Every method id maps to LOOKUP, since the register has no other method.
            return LOOKUP;
        }

        @Override
        public void deactivate()
        {
        }

        @Override
        public ICore getCore()
        {
            return m_Core;
        }

        @Override
        public boolean hasValidObjectID()
        {
            return true;
        }

        @Override
        public void setLocalObjectId(int objId, ICore core)
        {
        }

        @Override
        public int getLocalObjectId()
        {
            // The id is fixed at 0, which is why setLocalObjectId ignores what it is given.
            return OBJECT_ID;
        }

        @Override
        public boolean refersToSameObject(IObject otherObject)
        {
            return this == otherObject;
        }

        @Override
        public void heartbeat()
        {
        }
    }
}
