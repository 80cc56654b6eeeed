package com.ixvovex.armi;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Cuts the incoming bytes of a connection into packets.
 */
public interface IPacketReceiver
{
    /**
     * Reads what the channel has; true once packet holds a complete packet.
     */
    boolean receiveData(ReadableByteChannel channel, AtomicReference<IPacket> packet) throws IOException;

    /**
     * Completes the next packet from bytes already read; true when one is complete.
     */
    boolean receiveNextPacket(AtomicReference<IPacket> packet) throws IOException;
}
