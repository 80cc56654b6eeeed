/*
 * An unchecked exception that the transport throws for a failed connect or listen, or for a
 * malformed URI.
 */
package com.ixvovex.net4j;

/**
 * A failure inside the network layer.
 */
public class InternalException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public InternalException(String message)
    {
        super(message);
    }

    public InternalException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
