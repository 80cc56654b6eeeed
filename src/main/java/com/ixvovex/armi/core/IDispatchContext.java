package com.ixvovex.armi.core;

import com.ixvovex.armi.IPacket;

/**
 * What a received packet needs from the connection that carried it.
 */
interface IDispatchContext
{
    /**
     * Hands a reply to the call waiting for it; false when the packet is no reply.
     */
    boolean completeReply(IPacket packet);

    /**
     * Runs a call or notification on its local object and sends the reply of a call.
     */
    void handleRequest(IPacket packet);
}
