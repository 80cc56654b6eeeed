package com.ixvovex.armi;

/**
 * One call on a remote object: fill its arguments, then execute it.
 */
public interface IRemoteRequest
{
    IPacketInserter getPacketInserter();

    /**
     * Sends the request and waits for the reply, which the completion handler has read on return.
     */
    void execute() throws TimeOutException, UserException;

    /**
     * Sends the request without waiting.
     */
    void execute_async() throws TimeOutException;
}
