package com.ixvovex.armi;

/**
 * An encoding of packets, chosen by name in the connection handshake.
 */
public interface IPacketProtocol
{
    String getName();

    IPacketReceiver createPacketReceiver(ICore core);

    /**
     * An empty packet with its header; one of IPacket's KIND values.
     */
    IPacket createPacket(int kind, int requestId, int objectId, int methodId);
}
