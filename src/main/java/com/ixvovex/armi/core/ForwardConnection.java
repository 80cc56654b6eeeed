/*
 * Joins two channels as a byte relay. One Relay handles the channel a peer opened here, and the
 * other handles the channel opened onward. Each Relay's onRead pushes what it reads into the other
 * Relay's queue, and its onWrite drains its own queue, so bytes leave on the other channel in read
 * order. The outer object passes its handler calls to the passive Relay, and getPeer returns the
 * active one. Every close, error or shutdown path on either side ends in close, which acts once,
 * closing both channels and removing this object from the store.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.IConfig;
import com.ixvovex.armi.ICore;
import com.ixvovex.net4j.IChannel;

import java.io.EOFException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayDeque;

/**
 * Relays bytes between a channel that a peer opened here and the channel opened on its behalf to
 * where its request was forwarded. It is the handler of the first; its peer, of the second. Either
 * side closing closes both.
 */
class ForwardConnection implements IBaseConnection
{
    /**
     * One side: reads from its channel into the other side's queue, writes its own queue.
     */
    private class Relay implements IBaseConnection
    {
        /**
         * Buffers waiting to be written to this side's channel. The other Relay's onRead fills it
         * and this Relay's onWrite drains it, both under this Relay's monitor.
         */
        private final ArrayDeque<ByteBuffer> m_Out = new ArrayDeque<>();
        private Relay m_Other;

        @Override
        public synchronized boolean hasDataToWrite()
        {
            return !m_Out.isEmpty();
        }

        private synchronized void add(ByteBuffer data)
        {
            m_Out.add(data);
        }

        @Override
        public void onRead(ReadableByteChannel inputChannel) throws IOException
        {
            // Each read gets a fresh buffer, so a buffer already queued is never overwritten by a
            // later read.
            ByteBuffer data = ByteBuffer.allocate(65536);
            // A negative count means end of stream, and the EOFException goes to the caller. A
            // read of zero bytes still queues an empty buffer.
            if (inputChannel.read(data) < 0)
            {
                throw new EOFException("forwarded connection closed by peer");
            }
            // flip makes the buffer readable from its start up to the bytes just read.
            data.flip();
            m_Other.add(data);
        }

        @Override
        public synchronized void onWrite(WritableByteChannel outputChannel) throws IOException
        {
            // A partial write leaves the head buffer queued with its position advanced, so the
            // next onWrite resumes where this one stopped.
            ByteBuffer head = m_Out.peek();
            outputChannel.write(head);
            if (!head.hasRemaining())
            {
                m_Out.remove();
            }
        }

        @Override
        public void onClose()
        {
            ForwardConnection.this.close();
        }

        @Override
        public void onError()
        {
            ForwardConnection.this.close();
        }

        @Override
        public void shutdown(boolean bFlushMessagesFirst, int nFlushTimeoutMs)
        {
            ForwardConnection.this.close();
        }

        @Override
        public String getLocalURI()
        {
            return ForwardConnection.this.getLocalURI();
        }

        @Override
        public String getRemoteURI()
        {
            return ForwardConnection.this.getRemoteURI();
        }

        @Override
        public ICore getCore()
        {
            return m_Core;
        }

        @Override
        public boolean isOpen()
        {
            return ForwardConnection.this.isOpen();
        }

        @Override
        public void close()
        {
            ForwardConnection.this.close();
        }
    }

    private final ConnectionStore m_Store;
    private final ICore m_Core;
    private final IChannel m_PassiveChannel;
    private final IChannel m_ActiveChannel;
    private final String m_strLocalURI;
    private final String m_strRemoteURI;
    private final Relay m_Passive = new Relay();
    private final Relay m_Active = new Relay();
    private boolean m_bClosed;

    ForwardConnection(ConnectionStore store, ICore theCore, IChannel passiveChannel, IChannel activeChannel,
            String strResource, IConfig config)
    {
        m_Store = store;
        m_Core = theCore;
        m_PassiveChannel = passiveChannel;
        m_ActiveChannel = activeChannel;
        // The two Relays point at each other, so the reads of each feed the other's queue.
        m_Passive.m_Other = m_Active;
        m_Active.m_Other = m_Passive;
        try
        {
            URI remote = new URI(passiveChannel.getRemoteURI());
            m_strRemoteURI = new URI(remote.getScheme(), remote.getAuthority(), strResource, null, null).toString();
            // The local URI is where the onward channel leads, not this side's own address.
            m_strLocalURI = activeChannel.getRemoteURI();
        }
        catch (URISyntaxException ex)
        {
            // A malformed URI is rethrown unchecked, so construction fails.
            throw new InternalException("internal error", ex);
        }
    }

    IBaseConnection getPeer()
    {
        return m_Active;
    }

    IChannel getChannel()
    {
        return m_PassiveChannel;
    }

    @Override
    public boolean hasDataToWrite()
    {
        // The outer object stands for the passive side, so these handler calls all go to
        // m_Passive.
        return m_Passive.hasDataToWrite();
    }

    @Override
    public void onRead(ReadableByteChannel inputChannel) throws IOException
    {
        m_Passive.onRead(inputChannel);
    }

    @Override
    public void onWrite(WritableByteChannel outputChannel) throws IOException
    {
        m_Passive.onWrite(outputChannel);
    }

    @Override
    public void onClose()
    {
        close();
    }

    @Override
    public void onError()
    {
        close();
    }

    @Override
    public void shutdown(boolean bFlushMessagesFirst, int nFlushTimeoutMs)
    {
        close();
    }

    @Override
    public String getLocalURI()
    {
        return m_strLocalURI;
    }

    @Override
    public String getRemoteURI()
    {
        return m_strRemoteURI;
    }

    @Override
    public ICore getCore()
    {
        return m_Core;
    }

    @Override
    public synchronized boolean isOpen()
    {
        return !m_bClosed;
    }

    @Override
    public void close()
    {
        // The flag is checked and set under the monitor so that only the first caller closes; the
        // channels and the store are handled outside it.
        synchronized (this)
        {
            if (m_bClosed)
            {
                return;
            }
            m_bClosed = true;
        }
        m_PassiveChannel.close();
        m_ActiveChannel.close();
        m_Store.removeConnection(this);
    }
}
