package com.ixvovex.net4j;

/**
 * A listening socket.
 */
public interface IChannelServer
{
    /**
     * scheme://host:port with the port actually bound.
     */
    String getLocalURI();

    void close();
}
