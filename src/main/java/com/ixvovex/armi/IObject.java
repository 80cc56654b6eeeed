package com.ixvovex.armi;

/**
 * Base of every generated remote interface.
 */
public interface IObject
{
    int getLocalObjectId();

    boolean refersToSameObject(IObject otherObject);

    void heartbeat() throws TimeOutException, UserException;
}
