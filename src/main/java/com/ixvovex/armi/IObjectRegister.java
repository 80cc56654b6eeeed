package com.ixvovex.armi;

/**
 * The named objects that a peer publishes.
 */
public interface IObjectRegister extends IRemoteObjectProvider
{
    /**
     * Returns null when the peer publishes nothing under that name.
     */
    IRemoteObject lookupRemoteObject(String name) throws TimeOutException;

    @Override
    default IRemoteObject retrieve(String name) throws InvalidUseException, TimeOutException
    {
        return lookupRemoteObject(name);
    }
}
