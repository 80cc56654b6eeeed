package com.ixvovex.armi;

/**
 * A listening endpoint that accepts connections.
 */
public interface IConnectionService
{
    /**
     * The URI that peers connect to, with the port actually bound.
     */
    String getLocalURI();

    void close();
}
