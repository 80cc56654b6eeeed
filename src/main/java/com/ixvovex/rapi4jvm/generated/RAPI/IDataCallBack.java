/*
 * Callback interface declaring flushComplete and onData, each carrying a requestNr, with a factory
 * that wraps a remote reference in a DataCallBackStub. create calls getVersion on the stub and
 * returns it only if the reply equals generatedVersion. Otherwise create throws
 * VersionMismatchException, which also wraps any UserException or TimeOutException from that call.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

public interface IDataCallBack extends IObject
{
	void heartbeat ()  throws  TimeOutException, UserException;
	String getVersion()
		throws  TimeOutException, UserException;
    void flushComplete(int requestNr, Status status);
    void onData(int requestNr, int offset, int[] sortedIds, Status status);
    static class Factory implements IRemoteObjectFactory
    {
		private static Factory instance = null;
  
		public IDataCallBack createInstance(IRemoteObject remoteObject)
		{
			// A null remote object gives null. Otherwise a stub is returned with no version check.
			return (remoteObject == null) ? null : new DataCallBackStub(remoteObject);
		}
		
		public IDataCallBack create(IRemoteObject remoteObject)
		throws VersionMismatchException
		{
			if (remoteObject == null) 
				return null;
			else 
			{
				DataCallBackStub stub = new DataCallBackStub(remoteObject);
				try
				{
					// On a mismatch, control falls through to the version-mismatch throw below.
					if (stub.getVersion().equals(generatedVersion()))
						return stub;
				}
				catch (com.ixvovex.armi.UserException ex)
				{
					throw new VersionMismatchException("IDataCallBack: unable to determine version",ex);
				}
				catch (com.ixvovex.armi.TimeOutException ex)
				{
					throw new VersionMismatchException("IDataCallBack: unable to determine version",ex);
				}
				throw new VersionMismatchException("IDataCallBack: version mismatch");
			}
		}
		
		public String generatedVersion()
		{
			// Fixed string compared for equality with the remote side's version.
			return "e495be9edd7bcd89023cc49dcc2c659b1a9426be";
		}
		
		public static Factory getInstance() 
		{ 
			if (instance==null) instance=new Factory();
			return instance; 
		}
	}
}
