/*
 * Server-side dispatch base for the IData remote interface. Each ...Invoke method reads one call's
 * in-arguments from an IPacketExtractor by position, calls the matching IData method, then writes
 * the out-arguments and return value by position to an IPacketInserter. Each ...Notify method does
 * the same for a one-way call and writes no reply. Arguments that the implementation may change
 * are passed as mutable records or AtomicReference holders, so the changed values can be written
 * back. Identity on the core lives in m_ObjectID and m_Core; setLocalObjectId must be called
 * before deactivate or getCore can work.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.MethodInfo;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Abstract: a subclass supplies the IData methods that are not given bodies here, and the
 * dispatchers below call those overrides.
 */
public abstract  class DataSkeleton
implements
ISkeletonObject,
IData
{
	/**
	 * Looks up the method's metadata by name through DataIds.
	 */
	public MethodInfo getMethodInfo( String methodName )
	{
		return DataIds.getMethodInfo(methodName);
	}

	public MethodInfo getMethodInfo( int methodId )
	{
		// Indexes the DataIds.Methods array directly, so an id outside its bounds throws
		// ArrayIndexOutOfBoundsException instead of returning null.
		return DataIds.Methods[methodId];
	}

	// methods for dispatching calls

	void heartbeatInvoke( IPacketExtractor extractor,
						 IPacketInserter inserter )
	throws UserException, TimeOutException
	{
		// The in scope is entered and left even with no arguments, the same as in every other
		// dispatcher that reads a packet.
		extractor.enterScope( DataIds.Method.heartbeat.InArg.Names );
		extractor.leaveScope();

			heartbeat(
			);

		// An empty out scope is still written, so the reply has the same shape as replies that
		// carry values.
		inserter.enterScope( DataIds.Method.heartbeat.OutArg.Names );
		inserter.leaveScope();
	}

	void getVersionInvoke( IPacketExtractor extractor,
						 IPacketInserter inserter )
	throws UserException, TimeOutException
	{
		extractor.enterScope( DataIds.Method.getVersion.InArg.Names );
		extractor.leaveScope();

			String returnValue = getVersion(
			);

		inserter.enterScope( DataIds.Method.getVersion.OutArg.Names );
		// The returned string is written at out position 0, because this call has no other
		// out-arguments.
		inserter.insertString(0, returnValue);
		inserter.leaveScope();
	}

	void initDataInvoke( IPacketExtractor extractor,
						 IPacketInserter inserter )
	throws UserException, TimeOutException
	{
		// The callback starts as null and is replaced by the remote object reference that
		// extractObject builds through the IDataCallBack factory.
		IDataCallBack idCallBack = null;
		Status status = new Status();
		extractor.enterScope( DataIds.Method.initData.InArg.Names );
		idCallBack = (IDataCallBack) extractor.extractObject(0, null, IDataCallBack.Factory.getInstance());
		// Passing the existing Status instance makes extractRecord fill it in place, so the same
		// object reaches initData and can be changed by it.
		extractor.extractRecord(1, status, Status.class);
		extractor.leaveScope();

		DataInfo returnValue = initData(
			idCallBack, status 
			);

		inserter.enterScope( DataIds.Method.initData.OutArg.Names );
		// Out positions put status first and the returned record second; a caller must read them
		// in that order.
		inserter.insertRecord(0, status);
		inserter.insertRecord(1, returnValue);
		inserter.leaveScope();
	}

	void initSetDataInvoke( IPacketExtractor extractor,
						 IPacketInserter inserter )
	throws UserException, TimeOutException
	{
		IDataCallBack idCallBack = null;
		Status status = new Status();
		extractor.enterScope( DataIds.Method.initSetData.InArg.Names );
		idCallBack = (IDataCallBack) extractor.extractObject(0, null, IDataCallBack.Factory.getInstance());
		extractor.extractRecord(1, status, Status.class);
		extractor.leaveScope();

		SetDataInfo returnValue = initSetData(
			idCallBack, status 
			);

		inserter.enterScope( DataIds.Method.initSetData.OutArg.Names );
		inserter.insertRecord(0, status);
		inserter.insertRecord(1, returnValue);
		inserter.leaveScope();
	}

	void initScalarInvoke( IPacketExtractor extractor,
						 IPacketInserter inserter )
	throws UserException, TimeOutException
	{
		Valuerecord defvalue = new Valuerecord();
		Valuerecord val = new Valuerecord();
		// The holder starts empty and is filled by extractBool. The implementation may set a new
		// value, and readOnly.get() sends that value back at out position 2.
		AtomicReference<Boolean>  readOnly = new AtomicReference<Boolean> ();
		Status status = new Status();
		extractor.enterScope( DataIds.Method.initScalar.InArg.Names );
		extractor.extractRecord(0, defvalue, Valuerecord.class);
		extractor.extractRecord(1, val, Valuerecord.class);
		extractor.extractBool(2, readOnly);
		extractor.extractRecord(3, status, Status.class);
		extractor.leaveScope();

			initScalar(
			defvalue, val, readOnly, status 
			);

		inserter.enterScope( DataIds.Method.initScalar.OutArg.Names );
		inserter.insertRecord(0, defvalue);
		inserter.insertRecord(1, val);
		inserter.insertBool(2, readOnly.get());
		inserter.insertRecord(3, status);
		inserter.leaveScope();
	}

	void openIteratorInvoke( IPacketExtractor extractor,
						 IPacketInserter inserter )
	throws UserException, TimeOutException
	{
		IIteratorCallBack iteratorCallBack = null;
		// blocksize and dataversion are in/out holders. Their possibly updated values are sent
		// back at positions 0 and 1, ahead of status and the returned iterator.
		AtomicReference<Integer>  blocksize = new AtomicReference<Integer> ();
		AtomicReference<Integer>  dataversion = new AtomicReference<Integer> ();
		Status status = new Status();
		extractor.enterScope( DataIds.Method.openIterator.InArg.Names );
		iteratorCallBack = (IIteratorCallBack) extractor.extractObject(0, null, IIteratorCallBack.Factory.getInstance());
		extractor.extractInt(1, blocksize);
		extractor.extractInt(2, dataversion);
		extractor.extractRecord(3, status, Status.class);
		extractor.leaveScope();

		IIterator returnValue = openIterator(
			iteratorCallBack, blocksize, dataversion, status 
			);

		inserter.enterScope( DataIds.Method.openIterator.OutArg.Names );
		inserter.insertInt(0, blocksize.get());
		inserter.insertInt(1, dataversion.get());
		inserter.insertRecord(2, status);
		// The iterator comes last on the way out, while the callback came first on the way in, so
		// the in and out layouts differ.
		inserter.insertObject(3, returnValue);
		inserter.leaveScope();
	}

	void openFilteredIteratorInvoke( IPacketExtractor extractor,
						 IPacketInserter inserter )
	throws UserException, TimeOutException
	{
		IIteratorCallBack iteratorCallBack = null;
		Filter filter = new Filter();
		AtomicReference<Integer>  blocksize = new AtomicReference<Integer> ();
		AtomicReference<Integer>  dataversion = new AtomicReference<Integer> ();
		Status status = new Status();
		extractor.enterScope( DataIds.Method.openFilteredIterator.InArg.Names );
		iteratorCallBack = (IIteratorCallBack) extractor.extractObject(0, null, IIteratorCallBack.Factory.getInstance());
		// With a null target, extractRecord returns a new record. That record replaces the Filter
		// created above, unlike status, which is filled in place.
		filter = extractor.extractRecord(1, null, Filter.class);
		extractor.extractInt(2, blocksize);
		extractor.extractInt(3, dataversion);
		extractor.extractRecord(4, status, Status.class);
		extractor.leaveScope();

		IIterator returnValue = openFilteredIterator(
			iteratorCallBack, filter, blocksize, dataversion, status 
			);

		inserter.enterScope( DataIds.Method.openFilteredIterator.OutArg.Names );
		inserter.insertInt(0, blocksize.get());
		inserter.insertInt(1, dataversion.get());
		inserter.insertRecord(2, status);
		inserter.insertObject(3, returnValue);
		inserter.leaveScope();
	}

	void getCardinalityInvoke( IPacketExtractor extractor,
						 IPacketInserter inserter )
	throws UserException, TimeOutException
	{
		Status status = new Status();
		extractor.enterScope( DataIds.Method.getCardinality.InArg.Names );
		extractor.extractRecord(0, status, Status.class);
		extractor.leaveScope();

		int returnValue = getCardinality(
			status 
			);

		inserter.enterScope( DataIds.Method.getCardinality.OutArg.Names );
		inserter.insertRecord(0, status);
		// The int result follows status at position 1.
		inserter.insertInt(1, returnValue);
		inserter.leaveScope();
	}

	void emptyInvoke( IPacketExtractor extractor,
						 IPacketInserter inserter )
	throws UserException, TimeOutException
	{
		Status status = new Status();
		extractor.enterScope( DataIds.Method.empty.InArg.Names );
		extractor.extractRecord(0, status, Status.class);
		extractor.leaveScope();

			empty(
			status 
			);

		inserter.enterScope( DataIds.Method.empty.OutArg.Names );
		inserter.insertRecord(0, status);
		inserter.leaveScope();
	}

	/**
	 * One-way dispatch: there is no inserter, so nothing is sent back, and this method does not
	 * declare UserException or TimeOutException.
	 */
	void getSetDataNotify( IPacketExtractor extractor )
	{
		int requestNr = 0;
		extractor.enterScope( DataIds.Method.getSetData.InArg.Names );
		// With a null holder, extractInt hands back the value directly instead of storing it.
		requestNr = extractor.extractInt(0, null);
		extractor.leaveScope();

		getSetData(
			requestNr 
			);
	}

	void getRangeInvoke( IPacketExtractor extractor,
						 IPacketInserter inserter )
	throws UserException, TimeOutException
	{
		Status status = new Status();
		extractor.enterScope( DataIds.Method.getRange.InArg.Names );
		extractor.extractRecord(0, status, Status.class);
		extractor.leaveScope();

		String returnValue = getRange(
			status 
			);

		inserter.enterScope( DataIds.Method.getRange.OutArg.Names );
		inserter.insertRecord(0, status);
		inserter.insertString(1, returnValue);
		inserter.leaveScope();
	}

	void findInvoke( IPacketExtractor extractor,
						 IPacketInserter inserter )
	throws UserException, TimeOutException
	{
		int[] tuple = new int[0];
		Valuerecord val = new Valuerecord();
		Status status = new Status();
		extractor.enterScope( DataIds.Method.find.InArg.Names );
		// The extracted sequence replaces the empty array, which only gives the local a value
		// before extraction.
		tuple = extractor.extractIntSequence(0, null);
		extractor.extractRecord(1, val, Valuerecord.class);
		extractor.extractRecord(2, status, Status.class);
		extractor.leaveScope();

		boolean returnValue = find(
			tuple, val, status 
			);

		inserter.enterScope( DataIds.Method.find.OutArg.Names );
		// val is in/out and is written back before status; the boolean result goes last at
		// position 2.
		inserter.insertRecord(0, val);
		inserter.insertRecord(1, status);
		inserter.insertBool(2, returnValue);
		inserter.leaveScope();
	}

	void setScalarValueInvoke( IPacketExtractor extractor,
						 IPacketInserter inserter )
	throws UserException, TimeOutException
	{
		Valuerecord val = new Valuerecord();
		Status status = new Status();
		extractor.enterScope( DataIds.Method.setScalarValue.InArg.Names );
		// val is replaced by the returned record, while status is filled in place. Only status
		// comes back in the reply.
		val = extractor.extractRecord(0, null, Valuerecord.class);
		extractor.extractRecord(1, status, Status.class);
		extractor.leaveScope();

			setScalarValue(
			val, status 
			);

		inserter.enterScope( DataIds.Method.setScalarValue.OutArg.Names );
		inserter.insertRecord(0, status);
		inserter.leaveScope();
	}

	void flushDoublesNotify( IPacketExtractor extractor )
	{
		int requestNr = 0;
		int[] tuples = new int[0];
		double[] values = new double[0];
		extractor.enterScope( DataIds.Method.flushDoubles.InArg.Names );
		requestNr = extractor.extractInt(0, null);
		// tuples and values are read as two separate sequences and passed on unchanged. Any
		// matching of their lengths is left to flushDoubles.
		tuples = extractor.extractIntSequence(1, null);
		values = extractor.extractDoubleSequence(2, null);
		extractor.leaveScope();

		flushDoubles(
			requestNr, tuples, values 
			);
	}

	void flushIntsNotify( IPacketExtractor extractor )
	{
		int requestNr = 0;
		int[] tuples = new int[0];
		int[] values = new int[0];
		extractor.enterScope( DataIds.Method.flushInts.InArg.Names );
		requestNr = extractor.extractInt(0, null);
		tuples = extractor.extractIntSequence(1, null);
		// Same layout as flushDoubles, but the values are read as an int sequence.
		values = extractor.extractIntSequence(2, null);
		extractor.leaveScope();

		flushInts(
			requestNr, tuples, values 
			);
	}

	void flushBoolsNotify( IPacketExtractor extractor )
	{
		int requestNr = 0;
		int[] tuples = new int[0];
		boolean[] values = new boolean[0];
		extractor.enterScope( DataIds.Method.flushBools.InArg.Names );
		requestNr = extractor.extractInt(0, null);
		tuples = extractor.extractIntSequence(1, null);
		// Same layout, with the values read as a boolean sequence.
		values = extractor.extractBoolSequence(2, null);
		extractor.leaveScope();

		flushBools(
			requestNr, tuples, values 
			);
	}

	void flushStringsNotify( IPacketExtractor extractor )
	{
		int requestNr = 0;
		int[] tuples = new int[0];
		String[] values = new String[0];
		extractor.enterScope( DataIds.Method.flushStrings.InArg.Names );
		requestNr = extractor.extractInt(0, null);
		tuples = extractor.extractIntSequence(1, null);
		// Same layout, with the values read as a string sequence.
		values = extractor.extractStringSequence(2, null);
		extractor.leaveScope();

		flushStrings(
			requestNr, tuples, values 
			);
	}

	void flushInsertsNotify( IPacketExtractor extractor )
	{
		int requestNr = 0;
		int[] elements = new int[0];
		boolean clearFirst = false;
		extractor.enterScope( DataIds.Method.flushInserts.InArg.Names );
		requestNr = extractor.extractInt(0, null);
		elements = extractor.extractIntSequence(1, null);
		// clearFirst is read directly as a boolean from position 2, after the element ids.
		clearFirst = extractor.extractBool(2, null);
		extractor.leaveScope();

		flushInserts(
			requestNr, elements, clearFirst 
			);
	}

	void flushDeletesNotify( IPacketExtractor extractor )
	{
		int requestNr = 0;
		int[] elements = new int[0];
		extractor.enterScope( DataIds.Method.flushDeletes.InArg.Names );
		requestNr = extractor.extractInt(0, null);
		// Only the request number and element ids are read; there is no value sequence here.
		elements = extractor.extractIntSequence(1, null);
		extractor.leaveScope();

		flushDeletes(
			requestNr, elements 
			);
	}

	void openDataViewInvoke( IPacketExtractor extractor,
						 IPacketInserter inserter )
	throws UserException, TimeOutException
	{
		Filter filter = new Filter();
		IDataCallBack idCallBack = null;
		Status status = new Status();
		extractor.enterScope( DataIds.Method.openDataView.InArg.Names );
		// The filter is argument 0 here, ahead of the callback, the reverse of
		// openFilteredIterator's order.
		filter = extractor.extractRecord(0, null, Filter.class);
		idCallBack = (IDataCallBack) extractor.extractObject(1, null, IDataCallBack.Factory.getInstance());
		extractor.extractRecord(2, status, Status.class);
		extractor.leaveScope();

		IData returnValue = openDataView(
			filter, idCallBack, status 
			);

		inserter.enterScope( DataIds.Method.openDataView.OutArg.Names );
		inserter.insertRecord(0, status);
		// The new IData view goes back as an object reference, after status.
		inserter.insertObject(1, returnValue);
		inserter.leaveScope();
	}

	void closeNotify( IPacketExtractor extractor )
	{
		extractor.enterScope( DataIds.Method.close.InArg.Names );
		extractor.leaveScope();

		// close is one-way, so the caller gets no reply or status from it.
		close(
		);
	}

	/**
	  * deactivates the implementing object
	  */
	public void deactivate()
	{
		// Relies on m_Core, which stays null until setLocalObjectId has been called.
		m_Core.deactivate( this );
	}

	/**
	 * returns the core this object is deployed on
	 */
	public ICore getCore()
	{
		// Returns whatever core was last passed to setLocalObjectId, or null before that.
		return(m_Core);
	}

	/**
	 * returns locally valid object id
	 */
	public int getLocalObjectId()
	{
		// Zero until setLocalObjectId assigns an id.
		return(m_ObjectID);
	}

	/**
	 * implementation of heartbeat method
	 */
	public void heartbeat()
	throws TimeOutException, UserException
	{
	}

	/**
	 * implementation of getVersion method
	 */
	public  String getVersion()
	throws TimeOutException, UserException
	{
		// Returns a fixed string constant; a subclass may override this to report something else.
		return("6872250729e9bed603769f2c0458a8d5c7d455bc");
	}

	/**
	 * implementation of refersToSameObject method
	 */
	public boolean refersToSameObject( IObject skeletonObject )
	{
		// Compares references only, so an equal but distinct object gives false.
		return( this == skeletonObject );
	}

	/**
	 * implementation of hasValidObjectID method
	 */
	public boolean hasValidObjectID( )
	{
		// Zero is the unassigned value from the field's initializer, so this is true only after
		// setLocalObjectId has been given a nonzero id.
		return( m_ObjectID != 0 );
	}

	private int m_ObjectID	= 0;
	private ICore m_Core		= null;
	/**
	 * Sets the id and core together. Passing 0 leaves hasValidObjectID false even though the core
	 * is stored.
	 */
	public void setLocalObjectId( int objId, ICore core )
	{
		m_ObjectID	= objId;
		m_Core	= core;
	}

}
