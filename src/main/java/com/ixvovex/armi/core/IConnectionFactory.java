package com.ixvovex.armi.core;

import com.ixvovex.net4j.IChannel;

/**
 * Builds the connection on a channel whose handshake succeeded; null when it can't.
 */
interface IConnectionFactory
{
    IBaseConnection createConnection(IChannel channel, boolean bPassive, String strPacketProtocol, String strResource);
}
