package com.ixvovex.armi;

/**
 * Base of the reply readers in generated stubs.
 */
public abstract class BaseCompletionHandler implements ICompletionHandler
{
    @Override
    public abstract void complete(IPacketExtractor pe);
}
