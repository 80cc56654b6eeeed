package com.ixvovex.armi;

/**
 * The peer's interface version differs from the generated one.
 */
public class VersionMismatchException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public VersionMismatchException(String message)
    {
        super(message);
    }

    public VersionMismatchException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
