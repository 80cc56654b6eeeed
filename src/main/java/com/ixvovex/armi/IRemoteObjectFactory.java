package com.ixvovex.armi;

/**
 * Builds the typed stub for a remote object.
 */
public interface IRemoteObjectFactory
{
    IObject createInstance(IRemoteObject ro);
}
