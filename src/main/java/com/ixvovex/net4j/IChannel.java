package com.ixvovex.net4j;

import java.nio.channels.WritableByteChannel;

/**
 * One open byte stream to a peer, driven by a socket reactor.
 */
public interface IChannel
{
    /**
     * scheme://host:port of the peer, with no path.
     */
    String getRemoteURI();

    String getLocalURI();

    /**
     * Non-blocking: a write takes what the socket accepts now.
     */
    WritableByteChannel getWritableByteChannel();

    /**
     * Hands the channel's events to another handler, e.g. from a handshake to its connection.
     */
    void setChannelHandler(IChannelHandler handler);

    void close();
}
