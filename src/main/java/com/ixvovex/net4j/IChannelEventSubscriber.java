package com.ixvovex.net4j;

import java.nio.channels.SelectableChannel;

/**
 * A socket that a reactor watches; it handles the events that the reactor reports.
 */
public interface IChannelEventSubscriber
{
    void setReactor(ISocketReactor reactor);

    SelectableChannel getSocket();

    /**
     * Read anew before every select.
     */
    int getInterestedEvents();

    /**
     * False drops the subscriber from the reactor.
     */
    boolean doActivatedEvents(int readyOps);
}
