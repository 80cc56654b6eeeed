/*
 * Unchecked exception carrying the AM_License code, raised when an IXVOVEX license is
 * unsuccessful.
 */
package com.ixvovex.aimmssdk;

public class IxvovexLicenseException extends IxvovexException
{
	public IxvovexLicenseException(String message)
	{
		super(IxvovexMessageCode.AM_License,message);
	}
}
