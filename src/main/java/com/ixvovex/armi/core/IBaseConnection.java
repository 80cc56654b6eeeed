package com.ixvovex.armi.core;

import com.ixvovex.armi.IConnection;
import com.ixvovex.net4j.IChannelHandler;

/**
 * A connection that the connection store keeps and its channel drives.
 */
interface IBaseConnection extends IConnection, IChannelHandler
{
    /**
     * Closes, after sending what is queued when asked, waiting at most the timeout (-1: no limit).
     */
    void shutdown(boolean bFlushMessagesFirst, int nFlushTimeoutMs);
}
