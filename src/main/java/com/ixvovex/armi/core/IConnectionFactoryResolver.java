package com.ixvovex.armi.core;

import com.ixvovex.net4j.IChannel;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Decides, for a passive handshake, the answer and the factory of the connection.
 */
interface IConnectionFactoryResolver
{
    ResourceResult resolveConnectionFactory(IChannel channel, String strResource, List<String> encodings,
            AtomicReference<IConnectionFactory> connectionFactory);
}
