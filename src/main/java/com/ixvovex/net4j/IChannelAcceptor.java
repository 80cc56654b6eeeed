package com.ixvovex.net4j;

/**
 * Receives the channels that a channel server accepts; it gives each its handler.
 */
public interface IChannelAcceptor
{
    void onAccept(IChannel channel);
}
