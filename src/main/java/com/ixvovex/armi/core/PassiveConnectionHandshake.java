package com.ixvovex.armi.core;

import com.ixvovex.net4j.IChannel;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The accepting side of a handshake: resolves the request on the handshake thread, answers, and
 * once the answer is sent hands the channel to the resolved connection, or closes it.
 */
class PassiveConnectionHandshake extends ConnectionHandshakeBase
{
    private final IConnectionFactoryResolver m_Resolver;
    private final ConnectionHandshakeThread m_Thread;
    private final IChannel m_Channel;
    private ResourceResult m_Result;
    private IConnectionFactory m_Factory;
    private String m_strResource;

    PassiveConnectionHandshake(IConnectionFactoryResolver resolver, ConnectionHandshakeThread thread, IChannel channel)
    {
        m_Resolver = resolver;
        m_Thread = thread;
        m_Channel = channel;
    }

    @Override
    protected void onHandleRequest(final String strResource, final List<String> listEncoding)
    {
        if (m_Result != null)
        {
            return;
        }
        m_Result = new ResourceResult(0, null);
        m_Thread.post(() -> {
            AtomicReference<IConnectionFactory> factory = new AtomicReference<>();
            ResourceResult r = m_Resolver.resolveConnectionFactory(m_Channel, strResource, listEncoding, factory);
            m_Lock.lock();
            try
            {
                m_Result = r;
                m_Factory = factory.get();
                m_strResource = strResource;
                sendResult(r);
            }
            finally
            {
                m_Lock.unlock();
            }
        });
    }

    /**
     * A malformed request is answered with its error; a lost socket needs no answer.
     */
    @Override
    protected void onHandleResult(ResourceResult r)
    {
        if (m_Result == null && r.resultCode != -4)
        {
            m_Result = r;
            sendResult(r);
        }
    }

    @Override
    protected void onSendResultComplete()
    {
        IBaseConnection connection = null;
        if (m_Result.resultCode == 0 && m_Factory != null)
        {
            connection = m_Factory.createConnection(m_Channel, true, m_Result.strData, m_strResource);
        }
        if (connection != null)
        {
            m_Channel.setChannelHandler(connection);
        }
        else
        {
            m_Channel.close();
        }
    }
}
