/*
 * Does the packet bookkeeping of one connection. createRequestPacket numbers each two-way call and
 * parks its completion handler in m_mapPending. completeReply later removes that handler by
 * request id and hands it the reply, and clearCompletionHandlers fails whatever is still left.
 * handleRequest runs an incoming call or notification on the skeleton the engine finds and
 * enqueues a reply, turning exceptions into error replies. As the IObjectTable given to inserters
 * and extractors, it sends local skeletons as ids and turns incoming ids into remote-object
 * proxies.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IObjectTable;
import com.ixvovex.armi.IPacket;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IPacketProtocol;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.InvalidUseException;
import com.ixvovex.armi.MethodInfo;
import com.ixvovex.armi.UserException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The packets of one connection: numbers requests and keeps the calls that wait for a reply, runs
 * received calls on their local objects, and turns objects into ids and back.
 */
class PacketFactory implements IDispatchContext, IObjectTable
{
    private static Logger logger = LoggerFactory.getLogger(PacketFactory.class);

    private final Engine m_Core;
    private final Connection m_Connection;
    private final IPacketProtocol m_Protocol;
    /**
     * Incremented before use, so the first request id is 1 and 0 stays free for notifications.
     */
    private final AtomicInteger m_nNextRequestId = new AtomicInteger();
    /**
     * Concurrent because calling threads register handlers while the packet handler thread removes
     * them on reply.
     */
    private final Map<Integer, RemoteInvocationCompletionHandler> m_mapPending = new ConcurrentHashMap<>();

    PacketFactory(ICore theCore, Connection connection, IPacketProtocol protocol)
    {
        m_Core = (Engine)theCore;
        m_Connection = connection;
        m_Protocol = protocol;
    }

    ICore getCore()
    {
        return m_Core;
    }

    /**
     * Without a completion handler the request is a one-way notification.
     */
    IPacket createRequestPacket(int nObjectId, MethodInfo methodInfo, RemoteInvocationCompletionHandler completion)
    {
        if (completion == null)
        {
            // Notifications carry request id 0 and register nothing, since no reply will come.
            return m_Protocol.createPacket(IPacket.KIND_NOTIFY, 0, nObjectId, methodInfo.getId());
        }
        // The handler is registered before the packet is even created, so a reply cannot arrive
        // ahead of its entry in the map.
        completion.m_nRequestId = m_nNextRequestId.incrementAndGet();
        m_mapPending.put(completion.m_nRequestId, completion);
        return m_Protocol.createPacket(IPacket.KIND_CALL, completion.m_nRequestId, nObjectId, methodInfo.getId());
    }

    void removeCompletionHandler(RemoteInvocationCompletionHandler completion)
    {
        m_mapPending.remove(completion.m_nRequestId);
    }

    /**
     * Fails every call still waiting for a reply.
     */
    void clearCompletionHandlers()
    {
        // Snapshotting and clearing first means each handler is failed once, and a reply arriving
        // meanwhile finds nothing to complete.
        List<RemoteInvocationCompletionHandler> pending = new ArrayList<>(m_mapPending.values());
        m_mapPending.clear();
        for (RemoteInvocationCompletionHandler c : pending)
        {
            c.fail();
        }
    }

    @Override
    public boolean completeReply(IPacket packet)
    {
        int kind = packet.getKind();
        // Only the three reply kinds are consumed here; any other kind returns false so the caller
        // queues it for dispatch.
        if (kind != IPacket.KIND_REPLY && kind != IPacket.KIND_USER_ERROR && kind != IPacket.KIND_FAILURE)
        {
            return false;
        }
        // Using remove rather than get means a duplicate reply for the same id completes nothing a
        // second time.
        RemoteInvocationCompletionHandler completion = m_mapPending.remove(packet.getRequestId());
        if (completion != null)
        {
            completion.complete(packet);
        }
        else
        {
            // Happens when the caller gave up first, for example after a timeout removed its
            // handler.
            logger.debug("{}: reply to request {} that no longer waits", m_Connection, packet.getRequestId());
        }
        // True even for an unmatched reply, so it is dropped instead of being dispatched as a
        // request.
        return true;
    }

    /**
     * A user error travels back with its code and message; any other failure with its message.
     */
    @Override
    public void handleRequest(IPacket packet)
    {
        ISkeletonObject skeleton = m_Core.getSkeleton(packet.getObjectId());
        if (packet.getKind() == IPacket.KIND_NOTIFY)
        {
            // A notification has no reply to carry an error, so an unknown object is only logged.
            if (skeleton == null)
            {
                logger.warn("{}: notification for unknown object {}", m_Connection, packet.getObjectId());
                return;
            }
            skeleton.notifyPacket(packet.getMethodId(), packet.getPacketExtractor(this));
            return;
        }
        // The normal reply is created up front so the skeleton can write its out-arguments
        // straight into it.
        IPacket reply = m_Protocol.createPacket(IPacket.KIND_REPLY, packet.getRequestId(), packet.getObjectId(), packet.getMethodId());
        try
        {
            if (skeleton == null)
            {
                throw new InvalidUseException("no object with id " + packet.getObjectId());
            }
            IPacketInserter pi = reply.getPacketInserter(this);
            skeleton.invokePacket(packet.getMethodId(), packet.getPacketExtractor(this), pi);
        }
        catch (UserException ex)
        {
            // The partly written normal reply is replaced by an error packet carrying the user's
            // code and message.
            reply = m_Protocol.createPacket(IPacket.KIND_USER_ERROR, packet.getRequestId(), packet.getObjectId(), packet.getMethodId());
            reply.setError(ex.getCode(), ex.getMessage());
        }
        catch (RuntimeException ex)
        {
            logger.error("{}: call of method {} on object {} failed", m_Connection, packet.getMethodId(), packet.getObjectId(), ex);
            reply = m_Protocol.createPacket(IPacket.KIND_FAILURE, packet.getRequestId(), packet.getObjectId(), packet.getMethodId());
            // Any other failure carries code -1 and the exception's toString, which includes its
            // class name.
            reply.setError(-1, ex.toString());
        }
        // Whichever of the three replies was built is enqueued here, once per call.
        m_Connection.enqueue(reply);
    }

    @Override
    public int toObjectId(IObject object)
    {
        if (!(object instanceof ISkeletonObject))
        {
            throw new InvalidUseException("only local objects can be passed, not " + object);
        }
        ISkeletonObject skeleton = (ISkeletonObject)object;
        // An object passed out for the first time is activated so it gets an id the peer can call
        // back on.
        if (!skeleton.hasValidObjectID())
        {
            m_Core.activate(skeleton);
        }
        return skeleton.getLocalObjectId();
    }

    @Override
    public IObject toObject(int nObjectId, IRemoteObjectFactory factory)
    {
        // Incoming ids become proxies bound to this connection, wrapped by the type-specific
        // factory.
        return factory.createInstance(new RemoteObject(nObjectId, m_Connection));
    }
}
