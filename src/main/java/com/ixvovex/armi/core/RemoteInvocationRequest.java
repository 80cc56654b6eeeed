/*
 * Carries one two-way call from packing to result. The packet and its completion handler come
 * prebuilt; getPacketInserter opens the argument inserter once. execute enqueues the packet and
 * waits on the RemoteInvocationCompletionHandler that PacketFactory completes when the reply
 * arrives. It then maps the reply's kind either to the caller's handler or to an exception.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.ConnectionException;
import com.ixvovex.armi.ICompletionHandler;
import com.ixvovex.armi.IPacket;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRemoteRequest;
import com.ixvovex.armi.RemoteException;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

/**
 * A two-way request: execute sends it and waits for the reply, which the caller's completion
 * handler has read when execute returns.
 */
class RemoteInvocationRequest implements IRemoteRequest
{
    private final IPacket m_Packet;
    private final ICompletionHandler m_Handler;
    private final Connection m_Connection;
    private final PacketFactory m_PacketFactory;
    private final RemoteInvocationCompletionHandler m_Completion;
    private final int m_nTimeoutMs;
    private IPacketInserter m_Inserter;

    RemoteInvocationRequest(IPacket packet, ICompletionHandler handler, Connection connection,
            RemoteInvocationCompletionHandler completion, int nTimeoutMs) throws TimeOutException
    {
        m_Packet = packet;
        m_Handler = handler;
        m_Connection = connection;
        m_PacketFactory = connection.getPacketFactory();
        m_Completion = completion;
        m_nTimeoutMs = nTimeoutMs;
    }

    @Override
    public IPacketInserter getPacketInserter()
    {
        // Created once and reused, so arguments written through repeated calls land in the same
        // packet.
        if (m_Inserter == null)
        {
            m_Inserter = m_Packet.getPacketInserter(m_PacketFactory);
        }
        return m_Inserter;
    }

    @Override
    public void execute() throws TimeOutException, UserException
    {
        m_Connection.enqueue(m_Packet);
        // Lets the next packet of this connection be dispatched while this thread blocks, so a
        // call back from the peer can still be served.
        DispatcherThread.releaseCurrentPacket();
        IPacket reply;
        try
        {
            reply = m_Completion.await(m_nTimeoutMs);
        }
        catch (InterruptedException ex)
        {
            // The interrupt flag is restored and the wait is then treated like a timeout.
            Thread.currentThread().interrupt();
            reply = null;
        }
        if (reply == null)
        {
            // Unregisters the handler so a late reply is dropped instead of completing it.
            m_PacketFactory.removeCompletionHandler(m_Completion);
            // A failed handler means clearCompletionHandlers ran because the connection ended;
            // otherwise the wait simply timed out.
            if (m_Completion.isFailed())
            {
                throw new ConnectionException("Connection to remote object has been terminated");
            }
            throw new TimeOutException("no reply within " + m_nTimeoutMs + " ms");
        }
        switch (reply.getKind())
        {
            case IPacket.KIND_USER_ERROR:
                throw new UserException(reply.getErrorCode(), reply.getErrorMessage());
            case IPacket.KIND_FAILURE:
                throw new RemoteException(reply.getErrorMessage());
            // Only a normal reply reaches the caller's handler, which reads the out-arguments from
            // it.
            default:
                m_Handler.complete(reply.getPacketExtractor(m_PacketFactory));
        }
    }

    /**
     * Sends without waiting; the reply is dropped when it comes.
     */
    @Override
    public void execute_async() throws TimeOutException
    {
        // The completion handler stays registered in the packet factory until the reply removes
        // it.
        m_Connection.enqueue(m_Packet);
    }
}
