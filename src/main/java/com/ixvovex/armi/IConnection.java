package com.ixvovex.armi;

/**
 * A link to one peer.
 */
public interface IConnection
{
    String getLocalURI();

    String getRemoteURI();

    ICore getCore();

    boolean isOpen();

    void close();
}
