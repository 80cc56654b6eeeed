package com.ixvovex.net4j;

/**
 * A thread that selects on sockets and hands their events to subscribers.
 */
public interface ISocketReactor
{
    void startProcessing();

    void stopProcessing();

    void register(IChannelEventSubscriber subscriber);

    void unregister(IChannelEventSubscriber subscriber);
}
