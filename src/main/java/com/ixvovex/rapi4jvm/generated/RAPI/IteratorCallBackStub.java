/*
 * Client-side proxy that turns IIteratorCallBack calls into requests on the wrapped IRemoteObject.
 * For heartbeat and getVersion it builds a request with a local Result handler, writes an empty
 * argument scope and calls execute. getVersion then returns the string that Result.complete
 * extracted from the reply. The data callbacks write five positional arguments and send them with
 * execute_async and no handler. They swallow TimeOutException because there is no reply to wait
 * for.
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

// GENERATED CODE, PLEASE DO NOT MODIFY MANUALLY
public class IteratorCallBackStub implements IIteratorCallBack
{
	IRemoteObject	remoteObject;

	public void heartbeat() throws UserException, TimeOutException
	{
		// The completion handler parses the reply scope, which is empty for heartbeat.
		class Result extends BaseCompletionHandler {
		 
			@Override
			public void complete(final IPacketExtractor pe)
			{
				pe.enterScope(IteratorCallBackIds.Method.heartbeat.OutArg.Names);
				pe.leaveScope();
			}
		}

		Result r = new Result();
		IRemoteRequest rr = remoteObject.createRequest(IteratorCallBackIds.Method.Info.heartbeat, r);

		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(IteratorCallBackIds.Method.heartbeat.InArg.Names);
		pi.leaveScope();

		// UserException and TimeOutException from execute reach the caller unchanged.
		rr.execute();
	}

	public String getVersion() throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler {
			String returnValue;

			@Override
			public void complete(final IPacketExtractor pe)
			{
				pe.enterScope(IteratorCallBackIds.Method.getVersion.OutArg.Names);
				returnValue = pe.extractString(0, null);
				pe.leaveScope();
			}
		}

		Result r = new Result();
		IRemoteRequest rr = remoteObject.createRequest(IteratorCallBackIds.Method.Info.getVersion, r);

		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(IteratorCallBackIds.Method.getVersion.InArg.Names);
		pi.leaveScope();

		rr.execute();
		// This returns the field that complete filled in. The field is still null if complete
		// never ran.
		return r.returnValue;
	}

	public void onDoubleData(int requestNr,int seqNr,int[] tuples,double[] values,Status status)
	{
		try
		{
		// The handler is null because this one-way call has no reply to parse.
		IRemoteRequest rr = remoteObject.createRequest(IteratorCallBackIds.Method.Info.onDoubleData, null);

		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(IteratorCallBackIds.Method.onDoubleData.InArg.Names);
		// Positions 0 to 4 must match the order in which the skeleton's onDoubleDataNotify
		// extracts the arguments: requestNr, seqNr, tuples, values, status.
		pi.insertInt(0,requestNr);
		pi.insertInt(1,seqNr);
		pi.insertIntSequence(2,tuples);
		pi.insertDoubleSequence(3,values);
		pi.insertRecord(4, status);
		pi.leaveScope();

 		// The request is sent with execute_async instead of execute, and no completion handler was
 		// registered.
 		rr.execute_async();
		} catch (TimeOutException ignored)
		{
			// We give no return values, thus there is nothing to report on time-outs.
		}
	}

	/**
	 * The layout is the same as onDoubleData, except that values goes at position 3 as an int
	 * sequence.
	 */
	public void onIntData(int requestNr,int seqNr,int[] tuples,int[] values,Status status)
	{
		try
		{
		IRemoteRequest rr = remoteObject.createRequest(IteratorCallBackIds.Method.Info.onIntData, null);

		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(IteratorCallBackIds.Method.onIntData.InArg.Names);
		pi.insertInt(0,requestNr);
		pi.insertInt(1,seqNr);
		pi.insertIntSequence(2,tuples);
		pi.insertIntSequence(3,values);
		pi.insertRecord(4, status);
		pi.leaveScope();

 		rr.execute_async();
		} catch (TimeOutException ignored)
		{
			// We give no return values, thus there is nothing to report on time-outs.
		}
	}

	/**
	 * The layout is the same as onDoubleData, except that values goes at position 3 as a boolean
	 * sequence.
	 */
	public void onBoolData(int requestNr,int seqNr,int[] tuples,boolean[] values,Status status)
	{
		try
		{
		IRemoteRequest rr = remoteObject.createRequest(IteratorCallBackIds.Method.Info.onBoolData, null);

		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(IteratorCallBackIds.Method.onBoolData.InArg.Names);
		pi.insertInt(0,requestNr);
		pi.insertInt(1,seqNr);
		pi.insertIntSequence(2,tuples);
		pi.insertBoolSequence(3,values);
		pi.insertRecord(4, status);
		pi.leaveScope();

 		rr.execute_async();
		} catch (TimeOutException ignored)
		{
			// We give no return values, thus there is nothing to report on time-outs.
		}
	}

	/**
	 * The layout is the same as onDoubleData, except that values goes at position 3 as a string
	 * sequence.
	 */
	public void onStringData(int requestNr,int seqNr,int[] tuples,String[] values,Status status)
	{
		try
		{
		IRemoteRequest rr = remoteObject.createRequest(IteratorCallBackIds.Method.Info.onStringData, null);

		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(IteratorCallBackIds.Method.onStringData.InArg.Names);
		pi.insertInt(0,requestNr);
		pi.insertInt(1,seqNr);
		pi.insertIntSequence(2,tuples);
		pi.insertStringSequence(3,values);
		pi.insertRecord(4, status);
		pi.leaveScope();

 		rr.execute_async();
		} catch (TimeOutException ignored)
		{
			// We give no return values, thus there is nothing to report on time-outs.
		}
	}


	/**
	 * The constructor is package-private, so only code in this package can wrap a remote object in
	 * a stub.
	 */
	IteratorCallBackStub(IRemoteObject remoteObject) { this.remoteObject = remoteObject; }
	public IRemoteObject getRemoteObject() { return remoteObject; }
	public int     getLocalObjectId() { return remoteObject.getLocalObjectId(); }

	public boolean refersToSameObject(IObject otherObject)
	{
		try
		{
			// Any object that is not a stub, such as a skeleton, fails this cast, and the method
			// returns false.
			IteratorCallBackStub otherStub = (IteratorCallBackStub)otherObject;
			return remoteObject.refersToSame(otherStub.remoteObject);
		}
		catch (ClassCastException castException) {}
		return false;
	}

}
