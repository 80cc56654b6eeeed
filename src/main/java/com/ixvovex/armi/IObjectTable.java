package com.ixvovex.armi;

/**
 * How the objects in a packet travel: a local object as its id, an id back as a remote object of
 * the connection that carried it.
 */
public interface IObjectTable
{
    /**
     * The id of a local skeleton, activated on first use.
     */
    int toObjectId(IObject object);

    /**
     * The stub that the factory builds for the peer's object id.
     */
    IObject toObject(int objectId, IRemoteObjectFactory factory);
}
