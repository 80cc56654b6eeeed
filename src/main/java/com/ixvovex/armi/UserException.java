package com.ixvovex.armi;

/**
 * An error raised by the implementation of a remote method; its code and message travel back to
 * the caller.
 */
public class UserException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final int m_Code;

    public UserException(int code, String message)
    {
        super(message);
        m_Code = code;
    }

    public int getCode()
    {
        return m_Code;
    }
}
