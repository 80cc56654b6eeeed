/*
 * Client-side proxy for the element-space callback interface. Each method creates a request on the
 * wrapped IRemoteObject from a MethodInfo in ElementSpaceCallBackIds and writes its arguments
 * through that request's inserter, in input-name order. heartbeat and getVersion block on execute
 * and read the reply through a local completion handler. onElementNames and newElementNumbers send
 * with execute_async, pass no handler, and return nothing to the caller.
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

public class ElementSpaceCallBackStub implements IElementSpaceCallBack 
{
	/**
	 * The one connection every request goes through, set by the package-private constructor.
	 */
	IRemoteObject remoteObject;
	public void heartbeat()
	throws UserException, TimeOutException
	{
		// Local completion handler whose complete reads the reply packet. For heartbeat it only
		// walks the empty output scope.
		class Result extends BaseCompletionHandler
		{
			public void complete(IPacketExtractor pe)
			{
				pe.enterScope(ElementSpaceCallBackIds.Method.heartbeat.OutArg.Names);
				pe.leaveScope();
			}
		}
		Result r = new Result();
		IRemoteRequest rr = remoteObject.createRequest(ElementSpaceCallBackIds.Method.Info.heartbeat,r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(ElementSpaceCallBackIds.Method.heartbeat.InArg.Names);
		pi.leaveScope();
		rr.execute();
	}
	public String getVersion()
	throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			String returnValue;
			public void complete(IPacketExtractor pe)
			{
				pe.enterScope(ElementSpaceCallBackIds.Method.getVersion.OutArg.Names);
				// Keeps the reply in a field of the handler so getVersion can return it after
				// execute.
				returnValue = pe.extractString(0,null);
		pe.leaveScope();
			}
		}
		Result r = new Result();
		IRemoteRequest rr = remoteObject.createRequest(ElementSpaceCallBackIds.Method.Info.getVersion,r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(ElementSpaceCallBackIds.Method.getVersion.InArg.Names);
		pi.leaveScope();
		rr.execute();
		// Stays null if complete did not set it.
		return r.returnValue;
	}
	public void onElementNames(int requestNr, int totalLength, int offset, String[] names, Status status)
	{
		try
		{
			// A null handler means no reply is read for this call. A TimeOutException from
			// creating or sending the request is caught and discarded, so the caller cannot tell
			// whether the request was sent.
			IRemoteRequest rr = remoteObject.createRequest(ElementSpaceCallBackIds.Method.Info.onElementNames,null);
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope(ElementSpaceCallBackIds.Method.onElementNames.InArg.Names);
			pi.insertInt(0,requestNr);
			pi.insertInt(1,totalLength);
			pi.insertInt(2,offset);
			// names and status go at positions 3 and 4, the same positions onElementNamesNotify
			// reads them from.
			pi.insertStringSequence(3,names);
			pi.insertRecord(4,status);
			pi.leaveScope();
			rr.execute_async();
		}
		catch (TimeOutException e) {}
	}
	public void newElementNumbers(int requestNr, int[] nrs, Status status)
	{
		try
		{
			IRemoteRequest rr = remoteObject.createRequest(ElementSpaceCallBackIds.Method.Info.newElementNumbers,null);
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope(ElementSpaceCallBackIds.Method.newElementNumbers.InArg.Names);
			pi.insertInt(0,requestNr);
			// The int array and status record take positions 1 and 2 after requestNr, matching
			// newElementNumbersNotify.
			pi.insertIntSequence(1,nrs);
			pi.insertRecord(2,status);
			pi.leaveScope();
			rr.execute_async();
		}
		catch (TimeOutException e) {}
	}
	ElementSpaceCallBackStub(IRemoteObject remoteObject)
	{
		this.remoteObject = remoteObject;
	}
	public IRemoteObject getRemoteObject()
	{
		return remoteObject;
	}
	public int getLocalObjectId()
	{
		return remoteObject.getLocalObjectId();
	}
	public boolean refersToSameObject(IObject otherObject)
	{
		try 
		{
			// Any object that is not an ElementSpaceCallBackStub, a skeleton included, fails the
			// cast and gives false. Two stubs match when their remote objects refer to the same
			// target.
			ElementSpaceCallBackStub otherStub = (ElementSpaceCallBackStub)otherObject;
			return this.remoteObject.refersToSame(otherStub.remoteObject);
		}
		catch (ClassCastException castException) 
		{
			return false;
		}
	}
}
