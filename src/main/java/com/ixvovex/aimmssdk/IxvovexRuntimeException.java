/*
 * Unchecked exception carrying the AM_Runtime code, for unspecified run-time errors.
 */
package com.ixvovex.aimmssdk;

public class IxvovexRuntimeException extends IxvovexException
{
	public IxvovexRuntimeException(String message)
	{
	    super(IxvovexMessageCode.AM_Runtime,message);
	}
}
