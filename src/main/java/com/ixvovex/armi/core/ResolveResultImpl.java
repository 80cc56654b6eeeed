/*
 * Records a resolver's decision as a ResourceResult plus the connection factory to build the
 * connection with. Each of accept, redirect, refuse and forward overwrites the result code, data
 * and factory, so the last call made wins.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.IPacketProtocol;
import com.ixvovex.armi.IResolveResult;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.net4j.IChannel;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Collects a resource resolver's decision for the connection store.
 */
class ResolveResultImpl implements IResolveResult
{
    /**
     * Starts as accepted with no data and no factory until one of the methods is called.
     */
    final ResourceResult m_ResourceResult = new ResourceResult(0, null);
    IConnectionFactory m_ConnectionFactory;
    private final ConnectionStore m_Store;

    ResolveResultImpl(ConnectionStore store)
    {
        m_Store = store;
    }

    @Override
    public void accept(List<String> encodings)
    {
        IPacketProtocol protocol = m_Store.getBestPacketProtocol(encodings);
        if (protocol == null)
        {
            // An unsupported encoding list turns acceptance into a refusal with remote code -1.
            refuse(-1, "none of the encodings " + encodings + " is supported");
            return;
        }
        m_ResourceResult.resultCode = 0;
        m_ResourceResult.strData = protocol.getName();
        m_ConnectionFactory = new ConnectionStore.StandardConnectionFactory(m_Store);
    }

    @Override
    public void redirect(String uri)
    {
        m_ResourceResult.resultCode = 1;
        m_ResourceResult.strData = uri;
        m_ConnectionFactory = null;
    }

    @Override
    public void refuse(int code, String message)
    {
        // -10 marks a refusal and the given code goes to remoteCode; refuse(403, msg) gives
        // resultCode -10 with remoteCode 403.
        m_ResourceResult.resultCode = -10;
        m_ResourceResult.remoteCode = code;
        m_ResourceResult.strData = message;
        m_ConnectionFactory = null;
    }

    @Override
    public void forward(IChannel channel, List<String> encodings, String uri, String options) throws TimeOutException
    {
        AtomicReference<IConnectionFactory> factory = new AtomicReference<>();
        // The store builds the forwarding connection, returning the chosen encoding and passing
        // its factory back through the reference.
        String strEncoding = m_Store.createRedirectConnection(channel, encodings, uri, options, factory);
        m_ResourceResult.resultCode = 0;
        m_ResourceResult.strData = strEncoding;
        m_ConnectionFactory = factory.get();
    }
}
