package com.ixvovex.armi;

import com.ixvovex.net4j.IChannel;

import java.util.List;

/**
 * Decides what an incoming connection request for a resource gets.
 */
public interface IResourceResolver
{
    void onResolve(ICore core, IChannel channel, String resource, List<String> encodings, IResolveResult result);
}
