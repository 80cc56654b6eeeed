package com.ixvovex.armi;

import java.nio.channels.WritableByteChannel;

/**
 * One packet on the wire.
 */
public interface IPacket
{
    /**
     * Writes as much as the channel takes; true once the whole packet is written.
     */
    boolean commit(WritableByteChannel channel);

    void destroy();
}
