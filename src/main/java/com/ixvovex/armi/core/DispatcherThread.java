/*
 * Each dispatcher thread pops entries from a shared PacketQueue until pop returns null after
 * terminate. It hands each packet to its context's handleRequest and marks the entry done. A
 * ThreadLocal records which dispatcher the current thread is, so releaseCurrentPacket can mark the
 * running entry done early before a blocking wait. Metering tracks free dispatchers, queue delay,
 * handling time and throughput.
 */
package com.ixvovex.armi.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs calls and notifications on their local objects. While one waits for a reply of its own,
 * the next packet of its connection may run on another dispatcher thread.
 */
class DispatcherThread implements Runnable
{
    private static Logger logger = LoggerFactory.getLogger(DispatcherThread.class);
    /**
     * Set only in run, so on any other thread it stays null and releaseCurrentPacket does nothing.
     */
    private static final ThreadLocal<DispatcherThread> g_Current = new ThreadLocal<>();

    private final PacketQueue m_Queue;
    private final DispatchMetering m_Metering;
    private PacketQueue.Entry m_Current;
    private Thread m_Thread;

    DispatcherThread(PacketQueue processed, Engine theCore, DispatchMetering metering)
    {
        m_Queue = processed;
        m_Metering = metering;
    }

    void startProcessing()
    {
        m_Thread = new Thread(this, "Dispatcher");
        m_Thread.setDaemon(true);
        m_Thread.start();
    }

    void stopProcessing()
    {
        m_Queue.terminate();
    }

    /**
     * Called before the current thread waits for a reply.
     */
    static void releaseCurrentPacket()
    {
        DispatcherThread dt = g_Current.get();
        if (dt != null && dt.m_Current != null)
        {
            dt.m_Queue.done(dt.m_Current);
        }
    }

    @Override
    public void run()
    {
        g_Current.set(this);
        for (PacketQueue.Entry e = m_Queue.pop(); e != null; e = m_Queue.pop())
        {
            m_Current = e;
            m_Metering.freeDispatchers.dec();
            long start = System.nanoTime();
            // Delay is the time in nanoseconds from nanosQueued until handling starts.
            m_Metering.packetDelay.update(start - e.nanosQueued);
            try
            {
                e.context.handleRequest(e.packet);
            }
            catch (RuntimeException ex)
            {
                logger.error("unable to dispatch packet {}", e.packet, ex);
            }
            finally
            {
                // The finally block runs even when handleRequest throws, so each popped entry is
                // marked done and the free count restored.
                m_Current = null;
                m_Queue.done(e);
                m_Metering.packetHandlingTime.update(System.nanoTime() - start);
                m_Metering.packetsDispatched.mark();
                m_Metering.freeDispatchers.inc();
            }
        }
    }
}
