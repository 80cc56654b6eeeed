/*
 * Wraps a connected socket as a channel for its user and as a subscriber of a socket reactor. The
 * reactor reads getInterestedEvents before each select and calls doActivatedEvents, which passes
 * reads and writes to the current handler. close unregisters from the reactor and closes the
 * socket; calls after the first do nothing. A failure inside the handler closes the channel before
 * the handler is told.
 */
package com.ixvovex.net4j;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A non-blocking TCP socket whose events go to its current handler.
 */
class TcpChannel implements IChannel, IChannelEventSubscriber
{
    private static Logger logger = LoggerFactory.getLogger(TcpChannel.class);

    private final SocketChannel m_Socket;
    private final String m_strLocalURI;
    private final String m_strRemoteURI;
    private volatile IChannelHandler m_Handler;
    private volatile ISocketReactor m_Reactor;
    private volatile boolean m_bClosed;

    TcpChannel(SocketChannel socket, IChannelHandler handler) throws IOException
    {
        m_Socket = socket;
        // A socket that is registered with a selector must be non-blocking.
        m_Socket.configureBlocking(false);
        m_strLocalURI = NetUtil.toURI("tcp", (InetSocketAddress)socket.getLocalAddress());
        m_strRemoteURI = NetUtil.toURI("tcp", (InetSocketAddress)socket.getRemoteAddress());
        // The handler may be null here, as it is for an accepted channel, which gets its handler
        // from the acceptor before it is registered.
        m_Handler = handler;
    }

    @Override
    public String getRemoteURI()
    {
        return m_strRemoteURI;
    }

    @Override
    public String getLocalURI()
    {
        return m_strLocalURI;
    }

    @Override
    public WritableByteChannel getWritableByteChannel()
    {
        return m_Socket;
    }

    @Override
    public void setChannelHandler(IChannelHandler handler)
    {
        m_Handler = handler;
    }

    @Override
    public void close()
    {
        // Repeated calls return at once, so both the user and doActivatedEvents may close the
        // channel.
        if (m_bClosed)
        {
            return;
        }
        m_bClosed = true;
        ISocketReactor reactor = m_Reactor;
        if (reactor != null)
        {
            reactor.unregister(this);
        }
        try
        {
            m_Socket.close();
        }
        catch (IOException ex)
        {
            logger.warn("close: ", ex);
        }
    }

    @Override
    public void setReactor(ISocketReactor reactor)
    {
        m_Reactor = reactor;
    }

    @Override
    public SelectableChannel getSocket()
    {
        return m_Socket;
    }

    @Override
    public int getInterestedEvents()
    {
        // Asks for write events only while the handler has output waiting, since a writable socket
        // would otherwise wake the selector all the time.
        return SelectionKey.OP_READ | (m_Handler.hasDataToWrite() ? SelectionKey.OP_WRITE : 0);
    }

    /**
     * An exception from the handler, or the peer's end of stream that the handler reads as one,
     * closes the channel and tells the handler.
     */
    @Override
    public boolean doActivatedEvents(int readyOps)
    {
        try
        {
            if ((readyOps & SelectionKey.OP_READ) != 0)
            {
                m_Handler.onRead(m_Socket);
            }
            // Skips the write if onRead closed the channel.
            if (!m_bClosed && (readyOps & SelectionKey.OP_WRITE) != 0 && m_Handler.hasDataToWrite())
            {
                m_Handler.onWrite(m_Socket);
            }
        }
        catch (IOException ex)
        {
            logger.debug("{}: {}", m_strRemoteURI, ex.toString());
            // If the handler already closed the channel, this check keeps it from also getting
            // onClose; otherwise the channel is closed first, so the handler sees it closed.
            if (!m_bClosed)
            {
                close();
                m_Handler.onClose();
            }
        }
        catch (RuntimeException ex)
        {
            logger.error("{}: ", m_strRemoteURI, ex);
            if (!m_bClosed)
            {
                close();
                m_Handler.onError();
            }
        }
        // False makes the reactor drop this subscriber once the channel is closed.
        return !m_bClosed;
    }

    @Override
    public String toString()
    {
        return m_strLocalURI + " <-> " + m_strRemoteURI;
    }
}
