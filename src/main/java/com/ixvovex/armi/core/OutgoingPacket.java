/*
 * Pairs a packet with a sequence number taken at creation, so comparing two instances orders them
 * by when they were created.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.IPacket;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A queued packet; the order of creation is the order of sending.
 */
class OutgoingPacket implements Comparable<OutgoingPacket>
{
    /**
     * Shared by all instances, so numbers rise across every connection; the first packet created
     * gets 1.
     */
    private static final AtomicLong g_Sequence = new AtomicLong();

    private final IPacket m_Packet;
    private final long m_nSequence = g_Sequence.incrementAndGet();

    OutgoingPacket(IPacket packet)
    {
        m_Packet = packet;
    }

    IPacket getPacket()
    {
        return m_Packet;
    }

    void destroy()
    {
        m_Packet.destroy();
    }

    @Override
    public int compareTo(OutgoingPacket other)
    {
        return Long.compare(m_nSequence, other.m_nSequence);
    }
}
