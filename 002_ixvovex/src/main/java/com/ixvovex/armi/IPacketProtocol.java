package com.ixvovex.armi;

/**
 * An encoding of packets, chosen by name in the connection handshake.
 */
public interface IPacketProtocol
{
    String getName();

    IPacketReceiver createPacketReceiver(ICore core);
}
