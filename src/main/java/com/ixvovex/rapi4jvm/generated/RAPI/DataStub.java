/*
 * Client proxy for a remote data object: each IData call becomes a request on the held
 * IRemoteObject. Every method opens the in-argument scope, inserts its arguments by index, closes
 * the scope, and then does one of two things. Two-way calls run execute with a method-local
 * completion handler, whose complete reads out-arguments back into holders the caller passed
 * (Status, Valuerecord, AtomicReference) and stores any return value. The method returns that
 * value right after execute, so it relies on execute having run complete first. One-way calls use
 * execute_async with no handler. The only state is the remoteObject handle set at construction.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.BaseCompletionHandler;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteRequest;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Every method repeats the same sequence; the index given to each insert or extract call is a
 * position in the argument list named by the array passed to the enclosing enterScope call.
 */
public class DataStub implements IData
{
	public void heartbeat() throws UserException, TimeOutException
	{
		// Even with no out-arguments, the handler enters and leaves the out scope, so the reply is
		// walked the same way as in every other two-way method.
		class Result extends BaseCompletionHandler
		{
			public void complete(IPacketExtractor pe) 
			{
				pe.enterScope(DataIds.Method.heartbeat.OutArg.Names);
				pe.leaveScope();
			}
		}
		Result r = new Result();
		IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.heartbeat, r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(DataIds.Method.heartbeat.InArg.Names);
		// InArgs are set here, but there are none.
		pi.leaveScope();
		// Nothing here catches UserException or TimeOutException, so failures from the request
		// reach the caller unchanged.
		rr.execute();
	}


	public String getVersion() throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			String returnValue;
			public void complete(IPacketExtractor pe) 
			{
				pe.enterScope(DataIds.Method.getVersion.OutArg.Names);
				// Passing null as the holder means the string comes back as the return value and
				// is kept in returnValue.
				returnValue = pe.extractString(0, null);
				pe.leaveScope();
			}
		}
		Result r = new Result();
		IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.getVersion, r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(DataIds.Method.getVersion.InArg.Names);
		// InArgs are set here, but there are none.
		pi.leaveScope();
		rr.execute();
		// Returns whatever complete stored; if complete never ran, the field is still its default
		// null.
		return r.returnValue;
	}


	public DataInfo initData(IDataCallBack idCallBack, Status status) throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			/**
			 * Holds the caller's own Status so complete can hand the server's status back through
			 * that same object.
			 */
			Status status;
			DataInfo returnValue;
			public void complete(IPacketExtractor pe) 
			{
				pe.enterScope(DataIds.Method.initData.OutArg.Names);
				// The result is not kept, so the caller sees the out status only through the
				// instance passed in; the DataInfo at index 1 starts from null and is kept
				// instead.
				pe.extractRecord(0, status, Status.class);
				returnValue = pe.extractRecord(1, null, DataInfo.class);
				pe.leaveScope();
			}
		}
		Result r = new Result();
		// status travels both ways: it is inserted below as in-argument 1 and filled from
		// out-argument 0 by complete.
		r.status = status;
		IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.initData, r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(DataIds.Method.initData.InArg.Names);
		// The callback goes out as an object reference rather than as a record.
		pi.insertObject(0, idCallBack);
		pi.insertRecord(1, status);
		pi.leaveScope();
		rr.execute();
		return r.returnValue;
	}


	/**
	 * Same shape as initData, except the reply record at out index 1 is decoded as SetDataInfo.
	 */
	public SetDataInfo initSetData(IDataCallBack idCallBack, Status status) throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			Status status;
			SetDataInfo returnValue;
			public void complete(IPacketExtractor pe) 
			{
				pe.enterScope(DataIds.Method.initSetData.OutArg.Names);
				pe.extractRecord(0, status, Status.class);
				returnValue = pe.extractRecord(1, null, SetDataInfo.class);
				pe.leaveScope();
			}
		}
		Result r = new Result();
		r.status = status;
		IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.initSetData, r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(DataIds.Method.initSetData.InArg.Names);
		pi.insertObject(0, idCallBack);
		pi.insertRecord(1, status);
		pi.leaveScope();
		rr.execute();
		return r.returnValue;
	}


	/**
	 * All four parameters are in/out: each is inserted into the request and then refreshed from
	 * the reply through the same reference, so callers must pass non-null holders.
	 */
	public void initScalar(Valuerecord defvalue, Valuerecord val, AtomicReference<Boolean> readOnly, Status status) throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			Valuerecord defvalue;
			Valuerecord val;
			AtomicReference<Boolean> readOnly;
			Status status;
			public void complete(IPacketExtractor pe) 
			{
				pe.enterScope(DataIds.Method.initScalar.OutArg.Names);
				pe.extractRecord(0, defvalue, Valuerecord.class);
				pe.extractRecord(1, val, Valuerecord.class);
				// The flag from the reply is written into the caller's AtomicReference instead of
				// being returned.
				pe.extractBool(2, readOnly);
				pe.extractRecord(3, status, Status.class);
				pe.leaveScope();
			}
		}
		Result r = new Result();
		r.defvalue = defvalue;
		r.val = val;
		r.readOnly = readOnly;
		r.status = status;
		IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.initScalar, r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(DataIds.Method.initScalar.InArg.Names);
		pi.insertRecord(0, defvalue);
		pi.insertRecord(1, val);
		// Unboxes the current flag; a null readOnly, or one holding null, throws
		// NullPointerException here, before execute sends anything.
		pi.insertBool(2, readOnly.get().booleanValue());
		pi.insertRecord(3, status);
		pi.leaveScope();
		rr.execute();
	}


	/**
	 * Out indices differ from in indices: blocksize is in-argument 1 but out-argument 0,
	 * dataversion 2 versus 1, and status 3 versus 2. The callback takes in slot 0 and the iterator
	 * takes out slot 3.
	 */
	public IIterator openIterator(IIteratorCallBack iteratorCallBack, AtomicReference<Integer> blocksize, AtomicReference<Integer> dataversion, Status status) throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			AtomicReference<Integer> blocksize;
			AtomicReference<Integer> dataversion;
			Status status;
			IIterator returnValue;
			public void complete(IPacketExtractor pe) 
			{
				pe.enterScope(DataIds.Method.openIterator.OutArg.Names);
				pe.extractInt(0, blocksize);
				pe.extractInt(1, dataversion);
				pe.extractRecord(2, status, Status.class);
				// The IIterator factory turns the returned remote reference into an IIterator,
				// which is why the cast holds.
				returnValue = (IIterator)pe.extractObject(3, null, IIterator.Factory.getInstance());
				pe.leaveScope();
			}
		}
		Result r = new Result();
		r.blocksize = blocksize;
		r.dataversion = dataversion;
		r.status = status;
		IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.openIterator, r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(DataIds.Method.openIterator.InArg.Names);
		pi.insertObject(0, iteratorCallBack);
		// The holders' current values are sent; complete later overwrites the same holders with
		// the server's values.
		pi.insertInt(1, blocksize.get().intValue());
		pi.insertInt(2, dataversion.get().intValue());
		pi.insertRecord(3, status);
		pi.leaveScope();
		rr.execute();
		return r.returnValue;
	}


	/**
	 * Identical to openIterator apart from the filter record at in slot 1, which moves blocksize,
	 * dataversion and status up to in slots 2, 3 and 4; out slots stay 0 to 3.
	 */
	public IIterator openFilteredIterator(IIteratorCallBack iteratorCallBack, Filter filter, AtomicReference<Integer> blocksize, AtomicReference<Integer> dataversion, Status status) throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			AtomicReference<Integer> blocksize;
			AtomicReference<Integer> dataversion;
			Status status;
			IIterator returnValue;
			public void complete(IPacketExtractor pe) 
			{
				pe.enterScope(DataIds.Method.openFilteredIterator.OutArg.Names);
				pe.extractInt(0, blocksize);
				pe.extractInt(1, dataversion);
				pe.extractRecord(2, status, Status.class);
				returnValue = (IIterator)pe.extractObject(3, null, IIterator.Factory.getInstance());
				pe.leaveScope();
			}
		}
		Result r = new Result();
		r.blocksize = blocksize;
		r.dataversion = dataversion;
		r.status = status;
		IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.openFilteredIterator, r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(DataIds.Method.openFilteredIterator.InArg.Names);
		pi.insertObject(0, iteratorCallBack);
		pi.insertRecord(1, filter);
		pi.insertInt(2, blocksize.get().intValue());
		pi.insertInt(3, dataversion.get().intValue());
		pi.insertRecord(4, status);
		pi.leaveScope();
		rr.execute();
		return r.returnValue;
	}


	public int getCardinality(Status status) throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			Status status;
			int returnValue;
			public void complete(IPacketExtractor pe) 
			{
				pe.enterScope(DataIds.Method.getCardinality.OutArg.Names);
				pe.extractRecord(0, status, Status.class);
				// The count comes from out slot 1, after the status record in slot 0.
				returnValue = pe.extractInt(1, null);
				pe.leaveScope();
			}
		}
		Result r = new Result();
		r.status = status;
		IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.getCardinality, r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(DataIds.Method.getCardinality.InArg.Names);
		pi.insertRecord(0, status);
		pi.leaveScope();
		rr.execute();
		return r.returnValue;
	}


	public void empty(Status status) throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			Status status;
			public void complete(IPacketExtractor pe) 
			{
				pe.enterScope(DataIds.Method.empty.OutArg.Names);
				pe.extractRecord(0, status, Status.class);
				pe.leaveScope();
			}
		}
		Result r = new Result();
		r.status = status;
		IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.empty, r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(DataIds.Method.empty.InArg.Names);
		pi.insertRecord(0, status);
		pi.leaveScope();
		rr.execute();
	}


	/**
	 * One-way request: no handler is passed and execute_async is used, so nothing is read back
	 * here and the method declares no exceptions.
	 */
	public void getSetData(int requestNr)
	{
		try 
		{
			IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.getSetData, null);
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope(DataIds.Method.getSetData.InArg.Names);
			pi.insertInt(0, requestNr);
			pi.leaveScope();
			rr.execute_async();
		} catch (TimeOutException e) 
		{
			// Ignore, since this is an asynchronous one way call only.
		}
	}


	public String getRange(Status status) throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			Status status;
			String returnValue;
			public void complete(IPacketExtractor pe) 
			{
				pe.enterScope(DataIds.Method.getRange.OutArg.Names);
				pe.extractRecord(0, status, Status.class);
				returnValue = pe.extractString(1, null);
				pe.leaveScope();
			}
		}
		Result r = new Result();
		r.status = status;
		IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.getRange, r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(DataIds.Method.getRange.InArg.Names);
		pi.insertRecord(0, status);
		pi.leaveScope();
		rr.execute();
		return r.returnValue;
	}


	/**
	 * tuple goes out as an int sequence; val and status are in/out and refreshed from out slots 0
	 * and 1, and the boolean result comes from slot 2.
	 */
	public boolean find(int[] tuple, Valuerecord val, Status status) throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			Valuerecord val;
			Status status;
			boolean returnValue;
			public void complete(IPacketExtractor pe) 
			{
				pe.enterScope(DataIds.Method.find.OutArg.Names);
				pe.extractRecord(0, val, Valuerecord.class);
				pe.extractRecord(1, status, Status.class);
				returnValue = pe.extractBool(2, null);
				pe.leaveScope();
			}
		}
		Result r = new Result();
		r.val = val;
		r.status = status;
		IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.find, r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(DataIds.Method.find.InArg.Names);
		pi.insertIntSequence(0, tuple);
		pi.insertRecord(1, val);
		pi.insertRecord(2, status);
		pi.leaveScope();
		rr.execute();
		return r.returnValue;
	}


	/**
	 * val is only sent, never read back; only status is refreshed from the reply.
	 */
	public void setScalarValue(Valuerecord val, Status status) throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			Status status;
			public void complete(IPacketExtractor pe) 
			{
				pe.enterScope(DataIds.Method.setScalarValue.OutArg.Names);
				pe.extractRecord(0, status, Status.class);
				pe.leaveScope();
			}
		}
		Result r = new Result();
		r.status = status;
		IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.setScalarValue, r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(DataIds.Method.setScalarValue.InArg.Names);
		pi.insertRecord(0, val);
		pi.insertRecord(1, status);
		pi.leaveScope();
		rr.execute();
	}


	/**
	 * Sends requestNr plus the tuples and values sequences in one one-way request; flushInts,
	 * flushBools and flushStrings differ only in the element type of values.
	 */
	public void flushDoubles(int requestNr, int[] tuples, double[] values)
	{
		try 
		{
			IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.flushDoubles, null);
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope(DataIds.Method.flushDoubles.InArg.Names);
			pi.insertInt(0, requestNr);
			pi.insertIntSequence(1, tuples);
			pi.insertDoubleSequence(2, values);
			pi.leaveScope();
			rr.execute_async();
		} catch (TimeOutException e) 
		{
			// Ignore, since this is an asynchronous one way call only.
		}
	}


	public void flushInts(int requestNr, int[] tuples, int[] values)
	{
		try 
		{
			IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.flushInts, null);
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope(DataIds.Method.flushInts.InArg.Names);
			pi.insertInt(0, requestNr);
			pi.insertIntSequence(1, tuples);
			pi.insertIntSequence(2, values);
			pi.leaveScope();
			rr.execute_async();
		} catch (TimeOutException e) 
		{
			// Ignore, since this is an asynchronous one way call only.
		}
	}


	public void flushBools(int requestNr, int[] tuples, boolean[] values)
	{
		try 
		{
			IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.flushBools, null);
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope(DataIds.Method.flushBools.InArg.Names);
			pi.insertInt(0, requestNr);
			pi.insertIntSequence(1, tuples);
			pi.insertBoolSequence(2, values);
			pi.leaveScope();
			rr.execute_async();
		} catch (TimeOutException e) 
		{
			// Ignore, since this is an asynchronous one way call only.
		}
	}


	public void flushStrings(int requestNr, int[] tuples, String[] values)
	{
		try 
		{
			IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.flushStrings, null);
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope(DataIds.Method.flushStrings.InArg.Names);
			pi.insertInt(0, requestNr);
			pi.insertIntSequence(1, tuples);
			pi.insertStringSequence(2, values);
			pi.leaveScope();
			rr.execute_async();
		} catch (TimeOutException e) 
		{
			// Ignore, since this is an asynchronous one way call only.
		}
	}


	/**
	 * clearFirst is sent as a single boolean after the element sequence, in the same one-way
	 * request.
	 */
	public void flushInserts(int requestNr, int[] elements, boolean clearFirst)
	{
		try 
		{
			IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.flushInserts, null);
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope(DataIds.Method.flushInserts.InArg.Names);
			pi.insertInt(0, requestNr);
			pi.insertIntSequence(1, elements);
			pi.insertBool(2, clearFirst);
			pi.leaveScope();
			rr.execute_async();
		} catch (TimeOutException e) 
		{
			// Ignore, since this is an asynchronous one way call only.
		}
	}


	public void flushDeletes(int requestNr, int[] elements)
	{
		try 
		{
			IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.flushDeletes, null);
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope(DataIds.Method.flushDeletes.InArg.Names);
			pi.insertInt(0, requestNr);
			pi.insertIntSequence(1, elements);
			pi.leaveScope();
			rr.execute_async();
		} catch (TimeOutException e) 
		{
			// Ignore, since this is an asynchronous one way call only.
		}
	}


	public IData openDataView(Filter filter, IDataCallBack idCallBack, Status status) throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			Status status;
			IData returnValue;
			public void complete(IPacketExtractor pe) 
			{
				pe.enterScope(DataIds.Method.openDataView.OutArg.Names);
				pe.extractRecord(0, status, Status.class);
				// The IData factory wraps the returned remote reference, giving the caller an
				// IData for the new view.
				returnValue = (IData)pe.extractObject(1, null, IData.Factory.getInstance());
				pe.leaveScope();
			}
		}
		Result r = new Result();
		r.status = status;
		IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.openDataView, r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(DataIds.Method.openDataView.InArg.Names);
		pi.insertRecord(0, filter);
		pi.insertObject(1, idCallBack);
		pi.insertRecord(2, status);
		pi.leaveScope();
		rr.execute();
		return r.returnValue;
	}


	/**
	 * Fire-and-forget: the empty in scope is still entered and left before execute_async, and the
	 * method returns without waiting.
	 */
	public void close()
	{
		try 
		{
			IRemoteRequest rr = remoteObject.createRequest(DataIds.Method.Info.close, null);
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope(DataIds.Method.close.InArg.Names);
			pi.leaveScope();
			rr.execute_async();
		} catch (TimeOutException e) 
		{
			// Ignore, since this is an asynchronous one way call only.
		}
	}


	/**
	 * Package-private, so stubs are created only from inside this package, around an existing
	 * remote handle.
	 */
	DataStub(IRemoteObject remoteObject)
	{
		this.remoteObject = remoteObject;
	}

	public IRemoteObject getRemoteObject()
	{
		return this.remoteObject;
	}

	public int getLocalObjectId()
	{
		// Delegates to the handle, so stubs wrapping the same handle report the same id.
		return this.remoteObject.getLocalObjectId();
	}

    public boolean refersToSameObject(IObject otherObject)
    {
    	try 
    	{
    		// Any IObject that is not a DataStub fails the cast and yields false; two DataStubs
    		// are compared by their remote handles, not by stub identity.
    		DataStub otherStub = (DataStub)otherObject;
    		return this.remoteObject.refersToSame(otherStub.remoteObject);
    	}
    	catch (ClassCastException castException)
    	{
    		return false;
    	}
    }

	/**
	 * Package-visible and not final; every request in this class is created through it.
	 */
	IRemoteObject remoteObject;
}
