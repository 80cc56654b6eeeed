/*
 * negotiateConnection sends the request while holding the base class lock. It then sleeps on the
 * base class condition until onHandleResult stores the first answer or the connect timeout passes.
 * On a zero result code it asks the factory for a connection for the protocol name in the answer
 * and makes that connection the channel's handler.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.IConfig;
import com.ixvovex.net4j.IChannel;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The connecting side of a handshake: sends the request and waits, at most the connect timeout,
 * for the answer. Only the first result of a message counts.
 */
class ActiveConnectionHandshake extends ConnectionHandshakeBase
{
    private final IConfig m_Config;
    private ResourceResult m_Result;

    ActiveConnectionHandshake(IConfig config)
    {
        m_Config = config;
    }

    /**
     * On acceptance the factory's connection takes over the channel.
     */
    ResourceResult negotiateConnection(IChannel channel, IConnectionFactory factory, String strResource, List<String> encodings)
    {
        ResourceResult r;
        m_Lock.lock();
        try
        {
            sendRequest(strResource, encodings);
            long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(m_Config.getConnectTimeout());
            // The loop handles spurious wakeups by recomputing the remaining time; with a 30000 ms
            // timeout and a wakeup after 10000 ms, it waits about 20000 ms more.
            while (m_Result == null)
            {
                long left = deadline - System.nanoTime();
                if (left <= 0)
                {
                    m_Result = new ResourceResult(-2, "no handshake answer within " + m_Config.getConnectTimeout() + " ms");
                    break;
                }
                m_Cond.awaitNanos(left);
            }
            r = m_Result;
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
            r = new ResourceResult(-2, "interrupted");
        }
        finally
        {
            m_Lock.unlock();
        }
        // The connection is created after the lock is released. Only code 0 hands the channel
        // over; any other result is returned as it came.
        if (r.resultCode == 0)
        {
            IBaseConnection connection = factory.createConnection(channel, false, r.strData, strResource);
            if (connection == null)
            {
                return new ResourceResult(-1, "packet protocol '" + r.strData + "' is not available");
            }
            channel.setChannelHandler(connection);
        }
        return r;
    }

    @Override
    protected void onSendResultComplete()
    {
    }

    @Override
    protected void onHandleResult(ResourceResult r)
    {
        if (m_Result == null)
        {
            m_Result = r;
            m_Cond.signalAll();
        }
    }

    @Override
    protected void onHandleRequest(String strResource, List<String> listEncoding)
    {
        // A request arriving on the connecting side ends the handshake with code -6, through the
        // same first-result rule.
        onHandleResult(new ResourceResult(-6, "unexpected request from the passive side"));
    }
}
