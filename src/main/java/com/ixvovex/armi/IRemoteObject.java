package com.ixvovex.armi;

/**
 * An object on the far side of a connection.
 */
public interface IRemoteObject
{
    /**
     * A null handler makes a one-way request.
     */
    IRemoteRequest createRequest(MethodInfo methodInfo, ICompletionHandler completionHandler) throws TimeOutException;

    IRemoteRequest createRequest(MethodInfo methodInfo, ICompletionHandler completionHandler, int nTimeoutMs) throws TimeOutException;

    boolean refersToSame(IRemoteObject remoteObject);

    int getLocalObjectId();

    IConnection getConnection();

    String getUri();
}
