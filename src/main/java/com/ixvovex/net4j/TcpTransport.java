/*
 * Implements the tcp scheme over java.nio. openChannel makes a blocking connect bounded by the
 * configured timeout, wraps the socket as a TcpChannel and registers it with the transport's
 * reactor. startChannelServer binds a non-blocking listening socket whose accept events come
 * through the same reactor. toAddress turns a URI into a socket address and requires both a host
 * and a port. On failure, any socket already opened is closed and the error is thrown as an
 * InternalException.
 */
package com.ixvovex.net4j;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The "tcp" transport: client channels to tcp://host:port and listening servers, all driven by
 * one socket reactor.
 */
public class TcpTransport implements ITransportProtocol
{
    private static Logger logger = LoggerFactory.getLogger(TcpTransport.class);

    private final NetConfig m_NetConfig;
    private final SocketReactor m_Reactor;

    public TcpTransport(NetConfig netConfig)
    {
        m_NetConfig = netConfig;
        m_Reactor = new SocketReactor(netConfig);
        // The reactor thread starts at once, so sockets can be registered as soon as the transport
        // exists; stop ends it.
        m_Reactor.startProcessing();
    }

    public void stop()
    {
        m_Reactor.stopProcessing();
    }

    @Override
    public String getName()
    {
        return "tcp";
    }

    @Override
    public IChannel openChannel(String uri, IChannelHandler handler, String options)
    {
        InetSocketAddress address = toAddress(uri);
        SocketChannel socket = null;
        try
        {
            socket = SocketChannel.open();
            // Connects through the blocking socket view, and TcpChannel makes the socket
            // non-blocking afterwards. A timeout of 0 waits without limit.
            socket.socket().connect(address, m_NetConfig.getConnectTimeoutMs());
            // Turns off Nagle's algorithm so that small packets go out without delay.
            socket.socket().setTcpNoDelay(true);
            TcpChannel channel = new TcpChannel(socket, handler);
            m_Reactor.register(channel);
            return channel;
        }
        catch (IOException ex)
        {
            // socket is still null if open itself failed; closeQuietly allows that.
            closeQuietly(socket);
            throw new InternalException("unable to connect to '" + uri + "': " + ex.getMessage(), ex);
        }
    }

    @Override
    public IChannelServer startChannelServer(String bindUri, IChannelAcceptor acceptor, String options)
    {
        ServerSocketChannel socket = null;
        try
        {
            socket = ServerSocketChannel.open();
            // SO_REUSEADDR lets a restarted server bind the port again while old connections
            // linger in TIME_WAIT.
            socket.setOption(java.net.StandardSocketOptions.SO_REUSEADDR, true);
            socket.bind(toAddress(bindUri));
            socket.configureBlocking(false);
            Server server = new Server(socket, acceptor, new URI(bindUri).getHost());
            m_Reactor.register(server);
            return server;
        }
        catch (IOException | URISyntaxException ex)
        {
            closeQuietly(socket);
            throw new InternalException("unable to listen on '" + bindUri + "': " + ex.getMessage(), ex);
        }
    }

    private static InetSocketAddress toAddress(String uri)
    {
        try
        {
            URI theURI = new URI(uri);
            if (theURI.getHost() == null || theURI.getPort() < 0)
            {
                throw new InternalException("'" + uri + "' names no host and port");
            }
            return new InetSocketAddress(theURI.getHost(), theURI.getPort());
        }
        catch (URISyntaxException ex)
        {
            throw new InternalException("malformed URI '" + uri + "'", ex);
        }
    }

    private static void closeQuietly(java.io.Closeable c)
    {
        try
        {
            if (c != null)
            {
                c.close();
            }
        }
        catch (IOException ex)
        {
            logger.warn("close: ", ex);
        }
    }

    /**
     * A listening socket; each accepted socket becomes a channel that the acceptor equips.
     */
    private class Server implements IChannelServer, IChannelEventSubscriber
    {
        private final ServerSocketChannel m_Socket;
        private final IChannelAcceptor m_Acceptor;
        private final String m_strLocalURI;

        Server(ServerSocketChannel socket, IChannelAcceptor acceptor, String host) throws IOException
        {
            m_Socket = socket;
            m_Acceptor = acceptor;
            int port = ((InetSocketAddress)socket.getLocalAddress()).getPort();
            m_strLocalURI = "tcp://" + host + ":" + port;
        }

        @Override
        public String getLocalURI()
        {
            return m_strLocalURI;
        }

        @Override
        public void close()
        {
            m_Reactor.unregister(this);
            closeQuietly(m_Socket);
        }

        /**
         * The server ignores the reactor it is given; close unregisters through the enclosing
         * transport's m_Reactor.
         */
        @Override
        public void setReactor(ISocketReactor reactor)
        {
        }

        @Override
        public SelectableChannel getSocket()
        {
            return m_Socket;
        }

        @Override
        public int getInterestedEvents()
        {
            return SelectionKey.OP_ACCEPT;
        }

        @Override
        public boolean doActivatedEvents(int readyOps)
        {
            try
            {
                // A non-blocking accept returns null when no connection is pending.
                SocketChannel accepted = m_Socket.accept();
                if (accepted != null)
                {
                    accepted.socket().setTcpNoDelay(true);
                    TcpChannel channel = new TcpChannel(accepted, null);
                    // The acceptor must set a handler before register, because the reactor's first
                    // getInterestedEvents calls the handler's hasDataToWrite.
                    m_Acceptor.onAccept(channel);
                    m_Reactor.register(channel);
                }
            }
            catch (IOException ex)
            {
                // A failed accept is only logged; returning true keeps the server registered.
                logger.warn("accept on {}: {}", m_strLocalURI, ex.toString());
            }
            return true;
        }
    }
}
