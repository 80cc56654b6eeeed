/*
 * An unchecked exception for a broken runtime invariant, carrying a message and optionally the
 * underlying cause.
 */
package com.ixvovex.armi.core;

/**
 * A broken invariant inside the runtime.
 */
class InternalException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    InternalException(String message)
    {
        super(message);
    }

    InternalException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
