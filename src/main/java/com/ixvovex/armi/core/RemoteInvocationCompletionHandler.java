package com.ixvovex.armi.core;

import com.ixvovex.armi.IPacket;

/**
 * Holds the reply of one two-way request until its caller takes it, or the news that the
 * connection closed first.
 */
class RemoteInvocationCompletionHandler
{
    int m_nRequestId;
    private IPacket m_Reply;
    private boolean m_bFailed;

    synchronized void complete(IPacket reply)
    {
        m_Reply = reply;
        notifyAll();
    }

    synchronized void fail()
    {
        m_bFailed = true;
        notifyAll();
    }

    /**
     * Waits at most the timeout (below 0: without limit); null when nothing came in time.
     */
    synchronized IPacket await(int nTimeoutMs) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + nTimeoutMs;
        while (m_Reply == null && !m_bFailed)
        {
            if (nTimeoutMs < 0)
            {
                wait();
            }
            else
            {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0)
                {
                    break;
                }
                wait(left);
            }
        }
        return m_Reply;
    }

    synchronized boolean isFailed()
    {
        return m_bFailed;
    }
}
