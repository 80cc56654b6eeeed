/*
 * Unchecked exception carrying the AM_Communication code, for errors in communication between
 * client and server.
 */
package com.ixvovex.aimmssdk;

public class IxvovexCommunicationException extends IxvovexException
{
    public IxvovexCommunicationException(String message)
	{
		super(IxvovexMessageCode.AM_Communication, message);
	}
}
