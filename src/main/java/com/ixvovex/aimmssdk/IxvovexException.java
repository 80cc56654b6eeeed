/*
 * Base unchecked exception for the SDK: which() returns the IxvovexMessageCode passed to the
 * constructor, and each subclass fixes that code.
 */
package com.ixvovex.aimmssdk;

public class IxvovexException extends RuntimeException
{
	private IxvovexMessageCode m_Code;

    public IxvovexMessageCode which()
    {
    	return m_Code;
    }
    
	public IxvovexException(IxvovexMessageCode code, String message)
	{
		super(message);

		m_Code = code;
	}
}
