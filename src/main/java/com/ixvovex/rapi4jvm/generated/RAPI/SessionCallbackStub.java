/*
 * Client-side proxy for ISessionCallback that forwards each call through the wrapped
 * IRemoteObject. heartbeat, getVersion and serverShutdown share one pattern: a local Result
 * handler, a request made from the method's SessionCallbackIds descriptor, and in-arguments
 * written to the request's packet inserter. Each then calls execute and returns any value that
 * complete stored. onStatusMessage instead sends with no handler through execute_async and returns
 * nothing.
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

// SessionCallbackStub implementation
// ==================================================================

public class SessionCallbackStub implements ISessionCallback
{


	// SessionCallback::heartbeat

	@Override
    public void heartbeat() throws UserException, TimeOutException
	{

        class Result extends BaseCompletionHandler
        {

            @Override
            public void complete(IPacketExtractor pe)
            {
				pe.enterScope(SessionCallbackIds.Method.heartbeat.OutArg.Names);
				pe.leaveScope();

			}

        }

        Result	r	= new Result();

        IRemoteRequest	rr = remoteObject.createRequest(SessionCallbackIds.Method.Info.heartbeat, r);
 		IPacketInserter	pi = rr.getPacketInserter();

		pi.enterScope(SessionCallbackIds.Method.heartbeat.InArg.Names);
		pi.leaveScope();

		rr.execute();

	}


	// SessionCallback::getVersion

	@Override
    public String getVersion() throws UserException, TimeOutException
	{

        class Result extends BaseCompletionHandler
        {

            String returnValue;

            @Override
            public void complete(IPacketExtractor pe)
            {
				pe.enterScope(SessionCallbackIds.Method.getVersion.OutArg.Names);
				// Position 0 per SessionCallbackIds, which is where the skeleton's
				// getVersionInvoke writes it.
				returnValue = pe.extractString(SessionCallbackIds.Method.getVersion.OutArg.ID.returnValue, null);
				pe.leaveScope();

			}

        }

        Result	r	= new Result();

        IRemoteRequest	rr = remoteObject.createRequest(SessionCallbackIds.Method.Info.getVersion, r);
 		IPacketInserter	pi = rr.getPacketInserter();

		pi.enterScope(SessionCallbackIds.Method.getVersion.InArg.Names);
		pi.leaveScope();

		rr.execute();

		// This is read after execute returns, so it relies on execute having already run complete.
		return r.returnValue;

	}


	// SessionCallback::onStatusMessage

	@Override
    public void onStatusMessage(Status status)
	{

        try
        {

	        // The handler is null, so no reply is read for this one-way call.
	        IRemoteRequest	rr = remoteObject.createRequest(SessionCallbackIds.Method.Info.onStatusMessage, null);
 			IPacketInserter	pi = rr.getPacketInserter();

			pi.enterScope(SessionCallbackIds.Method.onStatusMessage.InArg.Names);
			// The record must sit at the position onStatusMessageNotify extracts, ID.status, which
			// is 0.
			pi.insertRecord(SessionCallbackIds.Method.onStatusMessage.InArg.ID.status, status);
			pi.leaveScope();

			// A TimeOutException raised in this block is caught and dropped. The caller never sees
			// it, and the method declares no exceptions.
			rr.execute_async();

		}

        catch (TimeOutException e)
        {
		}

	}


	// SessionCallback::serverShutdown

	@Override
    public void serverShutdown() throws UserException, TimeOutException
	{

        class Result extends BaseCompletionHandler
        {

            @Override
            public void complete(IPacketExtractor pe)
            {
				pe.enterScope(SessionCallbackIds.Method.serverShutdown.OutArg.Names);
				pe.leaveScope();

			}

        }

        Result	r	= new Result();

        IRemoteRequest	rr = remoteObject.createRequest(SessionCallbackIds.Method.Info.serverShutdown, r);
 		IPacketInserter	pi = rr.getPacketInserter();

		pi.enterScope(SessionCallbackIds.Method.serverShutdown.InArg.Names);
		pi.leaveScope();

		// Unlike onStatusMessage, this uses execute with a handler, even though the reply carries
		// no values.
		rr.execute();

	}



    SessionCallbackStub(IRemoteObject remoteObject)
    	{
	    this.remoteObject = remoteObject;
	}



    IRemoteObject remoteObject;



    public IRemoteObject getRemoteObject()
    {
        return remoteObject;
    }


    @Override
    public int getLocalObjectId()
    {
        // Delegates to the remote object; this stub keeps no id of its own.
        return remoteObject.getLocalObjectId();
    }


    @Override
    public boolean refersToSameObject(IObject otherObject)
    {
        try
            {
            // Anything that is not a SessionCallbackStub fails this cast and yields false. Two
            // stubs match when their remote objects refer to the same target.
            SessionCallbackStub otherStub = (SessionCallbackStub)otherObject;
            return remoteObject.refersToSame(otherStub.remoteObject);
        }
        catch(ClassCastException castException)
        {
            return false;
        }
    }

}
