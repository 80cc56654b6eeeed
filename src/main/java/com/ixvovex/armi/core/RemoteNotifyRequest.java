/*
 * Wraps a notification packet, created without a completion handler, and sends it by enqueueing it
 * on its connection.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.IPacket;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRemoteRequest;
import com.ixvovex.armi.TimeOutException;

/**
 * A one-way request: sent, never answered.
 */
class RemoteNotifyRequest implements IRemoteRequest
{
    private final IPacket m_Packet;
    private final Connection m_Connection;
    private final IPacketInserter m_Inserter;

    RemoteNotifyRequest(IPacket packet, Connection connection) throws TimeOutException
    {
        m_Packet = packet;
        m_Connection = connection;
        // The inserter is opened at construction, so arguments can be written at once through
        // getPacketInserter.
        m_Inserter = packet.getPacketInserter(connection.getPacketFactory());
    }

    @Override
    public IPacketInserter getPacketInserter()
    {
        return m_Inserter;
    }

    @Override
    public void execute() throws TimeOutException
    {
        // Returns as soon as the packet is queued, because there is no reply to wait for.
        execute_async();
    }

    @Override
    public void execute_async() throws TimeOutException
    {
        m_Connection.enqueue(m_Packet);
    }
}
