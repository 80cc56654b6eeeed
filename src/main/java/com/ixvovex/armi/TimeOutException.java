package com.ixvovex.armi;

/**
 * A remote call or a connect did not complete in time.
 */
public class TimeOutException extends Exception
{
    private static final long serialVersionUID = 1L;

    public TimeOutException(String message)
    {
        super(message);
    }
}
