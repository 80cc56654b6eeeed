package com.ixvovex.net4j;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Handles the events of one channel on the reactor thread.
 */
public interface IChannelHandler
{
    boolean hasDataToWrite();

    void onRead(ReadableByteChannel inputChannel) throws IOException;

    void onWrite(WritableByteChannel outputChannel) throws IOException;

    void onClose();

    void onError();
}
