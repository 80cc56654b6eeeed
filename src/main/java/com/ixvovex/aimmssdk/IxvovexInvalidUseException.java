/*
 * Unchecked exception carrying the AM_InvalidUse code; Tuple throws it when an argument has the
 * wrong type.
 */
package com.ixvovex.aimmssdk;

public class IxvovexInvalidUseException extends IxvovexException
{
	public IxvovexInvalidUseException(String message)
	{
		super(IxvovexMessageCode.AM_InvalidUse,message);
	}
}
