package com.ixvovex.net4j;

/**
 * A transport, chosen by the scheme of a URI.
 */
public interface ITransportProtocol
{
    String getName();

    /**
     * Connects to scheme://host:port; a failure is thrown unchecked.
     */
    IChannel openChannel(String uri, IChannelHandler handler, String options);

    IChannelServer startChannelServer(String bindUri, IChannelAcceptor acceptor, String options);
}
