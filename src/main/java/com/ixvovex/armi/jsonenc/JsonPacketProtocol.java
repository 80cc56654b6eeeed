package com.ixvovex.armi.jsonenc;

import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IPacket;
import com.ixvovex.armi.IPacketProtocol;
import com.ixvovex.armi.IPacketReceiver;

/**
 * The "json" packet encoding: each packet is one JSON object on the stream, with its header in
 * "h" and its values in "b", keyed by the names of their scopes.
 */
public class JsonPacketProtocol implements IPacketProtocol
{
    @Override
    public String getName()
    {
        return "json";
    }

    @Override
    public IPacketReceiver createPacketReceiver(ICore core)
    {
        return new JsonPacketReceiver();
    }

    @Override
    public IPacket createPacket(int kind, int requestId, int objectId, int methodId)
    {
        return new JsonPacket(kind, requestId, objectId, methodId);
    }
}
