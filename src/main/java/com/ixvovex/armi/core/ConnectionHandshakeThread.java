/*
 * Runs queued tasks one at a time on a single daemon thread. post appends a task, and the thread
 * takes tasks in order and runs each one, logging and skipping any task that throws a
 * RuntimeException. stopProcessing appends a no-op marker, and the loop ends when it reaches it,
 * so tasks posted before the marker still run. Nothing runs until startProcessing has been called.
 */
package com.ixvovex.armi.core;

import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the resolution of passive handshakes off the reactor thread, since a resolver may itself
 * connect elsewhere.
 */
class ConnectionHandshakeThread implements Runnable
{
    private static Logger logger = LoggerFactory.getLogger(ConnectionHandshakeThread.class);
    /**
     * STOP is compared by identity, so only this instance ends the loop; any other empty task just
     * runs.
     */
    private static final Runnable STOP = () -> { };

    private final LinkedBlockingQueue<Runnable> m_Queue = new LinkedBlockingQueue<>();
    private final ConnectionStore m_Store;
    private Thread m_Thread;

    ConnectionHandshakeThread(ConnectionStore store)
    {
        m_Store = store;
    }

    void startProcessing()
    {
        m_Thread = new Thread(this, "ConnectionHandshake");
        m_Thread.setDaemon(true);
        m_Thread.start();
    }

    void stopProcessing()
    {
        m_Queue.add(STOP);
    }

    void post(Runnable task)
    {
        m_Queue.add(task);
    }

    @Override
    public void run()
    {
        try
        {
            // take blocks while the queue is empty. Tasks posted after STOP are never taken.
            for (Runnable task = m_Queue.take(); task != STOP; task = m_Queue.take())
            {
                try
                {
                    task.run();
                }
                catch (RuntimeException ex)
                {
                    logger.error("handshake task of {} failed", m_Store, ex);
                }
            }
        }
        catch (InterruptedException ex)
        {
            // Restoring the interrupt flag keeps the interrupt visible after the loop is left.
            Thread.currentThread().interrupt();
        }
    }
}
