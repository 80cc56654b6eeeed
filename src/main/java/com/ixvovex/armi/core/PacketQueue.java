package com.ixvovex.armi.core;

import com.ixvovex.armi.IPacket;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A FIFO of received packets. The packets of one connection are taken one at a time, in order:
 * the next is held back until the previous one is done, or its handler waits on a call of its
 * own (see DispatcherThread).
 */
class PacketQueue
{
    static class Entry
    {
        final IPacket packet;
        final IDispatchContext context;
        final long nanosQueued = System.nanoTime();

        Entry(IPacket packet, IDispatchContext context)
        {
            this.packet = packet;
            this.context = context;
        }
    }

    private final Lock m_Lock = new ReentrantLock();
    private final Condition m_Changed = m_Lock.newCondition();
    private final LinkedList<Entry> m_Entries = new LinkedList<>();
    private final Map<IDispatchContext, Entry> m_Busy = new IdentityHashMap<>();
    private boolean m_bTerminated = false;

    void push(IPacket packet, IDispatchContext context)
    {
        m_Lock.lock();
        try
        {
            m_Entries.add(new Entry(packet, context));
            m_Changed.signalAll();
        }
        finally
        {
            m_Lock.unlock();
        }
    }

    /**
     * Waits for a packet whose connection has none in progress; null once terminated.
     */
    Entry pop()
    {
        m_Lock.lock();
        try
        {
            while (!m_bTerminated)
            {
                for (Iterator<Entry> it = m_Entries.iterator(); it.hasNext();)
                {
                    Entry e = it.next();
                    if (!m_Busy.containsKey(e.context))
                    {
                        it.remove();
                        m_Busy.put(e.context, e);
                        return e;
                    }
                }
                m_Changed.awaitUninterruptibly();
            }
            return null;
        }
        finally
        {
            m_Lock.unlock();
        }
    }

    /**
     * Lets the next packet of the entry's connection go; a second call does nothing.
     */
    void done(Entry entry)
    {
        m_Lock.lock();
        try
        {
            if (m_Busy.get(entry.context) == entry)
            {
                m_Busy.remove(entry.context);
                m_Changed.signalAll();
            }
        }
        finally
        {
            m_Lock.unlock();
        }
    }

    void terminate()
    {
        m_Lock.lock();
        try
        {
            m_bTerminated = true;
            m_Changed.signalAll();
        }
        finally
        {
            m_Lock.unlock();
        }
    }
}
