/*
 * Client-side proxy for IServer that forwards each call through the wrapped IRemoteObject. Each
 * method defines a local Result handler and creates a request from the method's ServerIds
 * descriptor and that handler. It writes the in-arguments into the request's packet inserter at
 * the positions ServerSkeleton reads, then calls execute. Result.complete reads the out-arguments
 * into its fields, and the method returns them. Identity and the local object id come from the
 * remote object.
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

// ServerStub implementation
// ==================================================================

public class ServerStub implements IServer
{


	// Server::heartbeat

	@Override
    public void heartbeat() throws UserException, TimeOutException
	{

        class Result extends BaseCompletionHandler
        {

            @Override
            public void complete(IPacketExtractor pe)
            {
				pe.enterScope(ServerIds.Method.heartbeat.OutArg.Names);
				pe.leaveScope();

			}

        }

        Result	r	= new Result();

        IRemoteRequest	rr = remoteObject.createRequest(ServerIds.Method.Info.heartbeat, r);
 		IPacketInserter	pi = rr.getPacketInserter();

		pi.enterScope(ServerIds.Method.heartbeat.InArg.Names);
		pi.leaveScope();

		rr.execute();

	}


	// Server::getVersion

	@Override
    public String getVersion() throws UserException, TimeOutException
	{

        class Result extends BaseCompletionHandler
        {

            String returnValue;

            @Override
            public void complete(IPacketExtractor pe)
            {
				pe.enterScope(ServerIds.Method.getVersion.OutArg.Names);
				returnValue = pe.extractString(0, null);
				pe.leaveScope();

			}

        }

        Result	r	= new Result();

        IRemoteRequest	rr = remoteObject.createRequest(ServerIds.Method.Info.getVersion, r);
 		IPacketInserter	pi = rr.getPacketInserter();

		pi.enterScope(ServerIds.Method.getVersion.InArg.Names);
		pi.leaveScope();

		rr.execute();

		// This is read after execute returns, so it relies on execute having already run complete.
		return r.returnValue;

	}


	// Server::createSession

	@Override
    public ISession createSession(String apiVersion, ISessionCallback callback, Status status) throws UserException, TimeOutException
	{

        class Result extends BaseCompletionHandler
        {

            Status status;
            ISession returnValue;

            @Override
            public void complete(IPacketExtractor pe)
            {
				pe.enterScope(ServerIds.Method.createSession.OutArg.Names);
				pe.extractRecord(0, this.status, Status.class);
				// Position 1 holds the session, which is rebuilt through ISession.Factory.
				returnValue = (ISession)(pe.extractObject(1, null, ISession.Factory.getInstance()));
				pe.leaveScope();

			}

        }

        Result	r	= new Result();
			// The caller's Status object becomes the extraction target in complete, so the caller
			// sees the returned status in its own object.
			r.status = status;

        IRemoteRequest	rr = remoteObject.createRequest(ServerIds.Method.Info.createSession, r);
 		IPacketInserter	pi = rr.getPacketInserter();

		pi.enterScope(ServerIds.Method.createSession.InArg.Names);
		// Positions 0 to 2 must match the order in which ServerSkeleton.createSessionInvoke
		// extracts the arguments.
		pi.insertString(0, apiVersion);
		pi.insertObject(1, callback);
		pi.insertRecord(2, status);
		pi.leaveScope();

		rr.execute();

		return r.returnValue;

	}



    ServerStub(IRemoteObject remoteObject)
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
            // Anything that is not a ServerStub fails this cast and yields false. Two stubs match
            // when their remote objects refer to the same target.
            ServerStub otherStub = (ServerStub)otherObject;
            return remoteObject.refersToSame(otherStub.remoteObject);
        }
        catch(ClassCastException castException)
        {
            return false;
        }
    }

}
