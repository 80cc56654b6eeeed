package com.ixvovex.armi;

/**
 * The connection that carried a remote object is gone.
 */
public class ConnectionException extends TimeOutException
{
    private static final long serialVersionUID = 1L;

    public ConnectionException(String message)
    {
        super(message);
    }
}
