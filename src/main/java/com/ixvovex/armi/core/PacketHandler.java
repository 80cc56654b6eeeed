package com.ixvovex.armi.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes the received packets: replies complete their waiting calls at once, so a dispatcher
 * thread blocked in a call of its own still gets its reply; calls and notifications go on to the
 * dispatcher threads.
 */
class PacketHandler implements Runnable
{
    private static Logger logger = LoggerFactory.getLogger(PacketHandler.class);

    private final PacketQueue m_Raw;
    private final PacketQueue m_Processed;
    private Thread m_Thread;

    PacketHandler(PacketQueue raw, PacketQueue processed, Engine theCore)
    {
        m_Raw = raw;
        m_Processed = processed;
    }

    void startProcessing()
    {
        m_Thread = new Thread(this, "PacketHandler");
        m_Thread.setDaemon(true);
        m_Thread.start();
    }

    void stopProcessing()
    {
        m_Raw.terminate();
        if (m_Thread != Thread.currentThread())
        {
            try
            {
                m_Thread.join();
            }
            catch (InterruptedException ex)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run()
    {
        for (PacketQueue.Entry e = m_Raw.pop(); e != null; e = m_Raw.pop())
        {
            m_Raw.done(e);
            try
            {
                if (!e.context.completeReply(e.packet))
                {
                    m_Processed.push(e.packet, e.context);
                }
            }
            catch (RuntimeException ex)
            {
                logger.error("unable to handle packet {}", e.packet, ex);
            }
        }
    }
}
