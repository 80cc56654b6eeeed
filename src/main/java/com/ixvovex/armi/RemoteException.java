/*
 * Unchecked exception for an error answer from the peer, with an optional cause.
 */
package com.ixvovex.armi;

/**
 * The peer answered with an error.
 */
public class RemoteException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public RemoteException(String message)
    {
        super(message);
    }

    public RemoteException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
