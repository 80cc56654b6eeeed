package com.ixvovex.armi;

import com.ixvovex.net4j.IChannel;

import java.util.List;

/**
 * What a resource resolver decides for an incoming connection request.
 */
public interface IResolveResult
{
    /**
     * Accepts with the first of the offered encodings that this core knows.
     */
    void accept(List<String> encodings);

    void redirect(String uri);

    void refuse(int code, String message);

    /**
     * Relays the channel to a connection opened to uri.
     */
    void forward(IChannel channel, List<String> encodings, String uri, String options) throws TimeOutException;
}
