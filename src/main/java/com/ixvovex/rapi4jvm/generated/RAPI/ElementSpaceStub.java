/*
 * Client-side proxy that turns each element-space call into a request on the wrapped
 * IRemoteObject. Arguments are written inside the input scope named in ElementSpaceIds, at the
 * positions the skeleton reads them from. heartbeat and getVersion wait on execute and get their
 * reply from a local completion handler. getLabels and sendNewLabels send with execute_async and
 * no handler, and a TimeOutException in either is caught and discarded.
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

public class ElementSpaceStub implements IElementSpace 
{
	IRemoteObject remoteObject;
	public void heartbeat()
	throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			public void complete(IPacketExtractor pe)
			{
				pe.enterScope(ElementSpaceIds.Method.heartbeat.OutArg.Names);
				pe.leaveScope();
			}
		}
		Result r = new Result();
		// Passing the handler here ties its complete method to the reply for this request.
		IRemoteRequest rr = remoteObject.createRequest(ElementSpaceIds.Method.Info.heartbeat,r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(ElementSpaceIds.Method.heartbeat.InArg.Names);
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
				pe.enterScope(ElementSpaceIds.Method.getVersion.OutArg.Names);
				returnValue = pe.extractString(0,null);
		pe.leaveScope();
			}
		}
		Result r = new Result();
		IRemoteRequest rr = remoteObject.createRequest(ElementSpaceIds.Method.Info.getVersion,r);
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope(ElementSpaceIds.Method.getVersion.InArg.Names);
		pi.leaveScope();
		rr.execute();
		// Stays null if complete did not set it.
		return r.returnValue;
	}
	public void getLabels(int requestNr)
	{
		try
		{
			// No handler is passed, so no reply is read for this request.
			IRemoteRequest rr = remoteObject.createRequest(ElementSpaceIds.Method.Info.getLabels,null);
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope(ElementSpaceIds.Method.getLabels.InArg.Names);
			pi.insertInt(0,requestNr);
			pi.leaveScope();
			rr.execute_async();
		}
		catch (TimeOutException e) {}
	}
	public void sendNewLabels(int requestNr, String[] labels)
	{
		try
		{
			IRemoteRequest rr = remoteObject.createRequest(ElementSpaceIds.Method.Info.sendNewLabels,null);
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope(ElementSpaceIds.Method.sendNewLabels.InArg.Names);
			pi.insertInt(0,requestNr);
			// requestNr goes at 0 and labels at 1, matching sendNewLabelsNotify.
			pi.insertStringSequence(1,labels);
			pi.leaveScope();
			rr.execute_async();
		}
		catch (TimeOutException e) {}
	}
	ElementSpaceStub(IRemoteObject remoteObject)
	{
		this.remoteObject = remoteObject;
	}
	public IRemoteObject getRemoteObject()
	{
		return remoteObject;
	}
	public int getLocalObjectId()
	{
		// Returns the id of the wrapped remote object, since the stub holds no id of its own.
		return remoteObject.getLocalObjectId();
	}
	public boolean refersToSameObject(IObject otherObject)
	{
		try 
		{
			// Any object that is not an ElementSpaceStub, a skeleton included, fails the cast and
			// gives false.
			ElementSpaceStub otherStub = (ElementSpaceStub)otherObject;
			return this.remoteObject.refersToSame(otherStub.remoteObject);
		}
		catch (ClassCastException castException) 
		{
			return false;
		}
	}
}
