package com.ixvovex.armi;

/**
 * Reads the reply of a two-way request.
 */
public interface ICompletionHandler
{
    void complete(IPacketExtractor pe);
}
