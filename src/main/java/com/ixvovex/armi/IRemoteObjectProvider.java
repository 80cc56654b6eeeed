package com.ixvovex.armi;

/**
 * Finds a remote object by name.
 */
public interface IRemoteObjectProvider
{
    IRemoteObject retrieve(String name) throws InvalidUseException, TimeOutException;
}
