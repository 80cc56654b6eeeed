/*
 * Remote interface to a data object, with a factory that wraps a remote reference in a DataStub.
 * Several methods return extra values through AtomicReference parameters alongside a Status
 * argument. The flush methods, getSetData and close declare no checked exceptions. create makes
 * one blocking getVersion call and returns the stub only if the reported string equals
 * generatedVersion. createInstance skips that check.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

import java.util.concurrent.atomic.AtomicReference;

public interface IData extends IObject
{
	void heartbeat ()  throws  TimeOutException, UserException;
	String getVersion()
		throws  TimeOutException, UserException;
    DataInfo initData(
    	IDataCallBack callBack, Status status)
        throws  TimeOutException, UserException;
    SetDataInfo initSetData(
    	IDataCallBack callBack, Status status)
        throws  TimeOutException, UserException;
    /**
     * isSet is an AtomicReference so that a Boolean can be set through the parameter.
     */
    void initScalar(Valuerecord value, Valuerecord defaultValue, AtomicReference<Boolean> isSet, Status status)
        throws  TimeOutException, UserException;
    /**
     * The two sub-domain counts are AtomicReference parameters, so values can be set through them
     * next to the returned iterator.
     */
    IIterator openIterator(
    	IIteratorCallBack callBack, AtomicReference<Integer> actualNrSubDomains, AtomicReference<Integer> totalNrSubDomains, Status status)
        throws  TimeOutException, UserException;
    IIterator openFilteredIterator(
    	IIteratorCallBack callBack, Filter filter, AtomicReference<Integer> actualNrSubDomains, AtomicReference<Integer> totalNrSubDomains, Status status)
        throws  TimeOutException, UserException;
    int getCardinality( Status status)
        throws  TimeOutException, UserException;
    void empty( Status status)
        throws  TimeOutException, UserException;
    void getSetData(int setDataId);
    String getRange( Status status)
        throws  TimeOutException, UserException;
    boolean find(int[] indices, Valuerecord value, Status status)
        throws  TimeOutException, UserException;
    void setScalarValue(Valuerecord value, Status status)
        throws  TimeOutException, UserException;
    void flushDoubles(int requestNr, int[] ids, double[] values);
    void flushInts(int requestNr, int[] ids, int[] values);
    void flushBools(int requestNr, int[] ids, boolean[] values);
    void flushStrings(int requestNr, int[] ids, String[] values);
    void flushInserts(int requestNr, int[] ids, boolean inserts);
    void flushDeletes(int requestNr, int[] ids);
    IData openDataView(
    	Filter filter, IDataCallBack callBack, Status status)
        throws  TimeOutException, UserException;
	void close();
    static class Factory implements IRemoteObjectFactory
    {
		private static Factory instance = null;
  
		public IData createInstance(IRemoteObject remoteObject)
		{
			// A null remote object gives null. Otherwise a stub is returned without any version
			// check.
			return (remoteObject == null) ? null : new DataStub(remoteObject);
		}
		
		public IData create(IRemoteObject remoteObject)
		throws VersionMismatchException
		{
			if (remoteObject == null) 
				return null;
			else 
			{
				DataStub stub = new DataStub(remoteObject);
				try
				{
					// A single blocking round trip. On a mismatch, control falls through to the
					// version-mismatch throw below.
					if (stub.getVersion().equals(generatedVersion()))
						return stub;
				}
				catch (com.ixvovex.armi.UserException ex)
				{
					// A failed version call is wrapped, so callers of create only ever see
					// VersionMismatchException.
					throw new VersionMismatchException("IData: unable to determine version",ex);
				}
				catch (com.ixvovex.armi.TimeOutException ex)
				{
					throw new VersionMismatchException("IData: unable to determine version",ex);
				}
				throw new VersionMismatchException("IData: version mismatch");
			}
		}
		
		public String generatedVersion()
		{
			// Fixed string that must equal the version the remote side reports.
			return "6872250729e9bed603769f2c0458a8d5c7d455bc";
		}
		
		public static Factory getInstance() 
		{ 
			// Created on the first call and returned on every later call.
			if (instance==null) instance=new Factory();
			return instance; 
		}
	}
}
