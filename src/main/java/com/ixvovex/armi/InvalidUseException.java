package com.ixvovex.armi;

/**
 * The API was used in a way it does not allow.
 */
public class InvalidUseException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public InvalidUseException(String message)
    {
        super(message);
    }

    public InvalidUseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
