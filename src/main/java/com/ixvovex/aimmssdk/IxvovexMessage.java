package com.ixvovex.aimmssdk;

/*
 * Class to communicate IXVOVEX messages and message codes
 * E.g.
 * IxvovexMessage(IxvovexMessageCode.AM_Communication, "Timeout when accessing RAPIServer")
 *
 */
public class IxvovexMessage
{
	public IxvovexMessageCode code;
	public String           message;
	
	/**
	 * Create message from integer
	 * @param incode Ordinal of the message code
	 * @param inmessage Message text
	 */
	public IxvovexMessage(int incode, String inmessage)
	{
		// incode must be a valid ordinal (0 to 9); any other value throws
		// ArrayIndexOutOfBoundsException.
		code = IxvovexMessageCode.values()[incode];
		message = inmessage;
	}

	public IxvovexMessage(IxvovexMessageCode incode, String inmessage)
	{
		code = incode;
		message = inmessage;
	}
}
