/*
 * Accepts incoming channels and makes a new PassiveConnectionHandshake, built with the shared
 * store and handshake thread, the handler of each one. setChannelServer must be called before
 * getLocalURI or close, since both use the server.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.IConnectionService;
import com.ixvovex.net4j.IChannel;
import com.ixvovex.net4j.IChannelAcceptor;
import com.ixvovex.net4j.IChannelServer;

/**
 * A listen service: every channel it accepts starts with a passive handshake.
 */
class ConnectionService implements IConnectionService, IChannelAcceptor
{
    private final ConnectionStore m_Store;
    private final ConnectionHandshakeThread m_HandshakeThread;
    private IChannelServer m_ChannelServer;

    ConnectionService(ConnectionStore store, ConnectionHandshakeThread handshakeThread)
    {
        m_Store = store;
        m_HandshakeThread = handshakeThread;
    }

    void setChannelServer(IChannelServer channelServer)
    {
        m_ChannelServer = channelServer;
    }

    @Override
    public void onAccept(IChannel channel)
    {
        channel.setChannelHandler(new PassiveConnectionHandshake(m_Store, m_HandshakeThread, channel));
    }

    @Override
    public String getLocalURI()
    {
        return m_ChannelServer.getLocalURI();
    }

    @Override
    public void close()
    {
        // The server is closed first, then this service is dropped from the store.
        m_ChannelServer.close();
        m_Store.removeConnectionService(this);
    }
}
