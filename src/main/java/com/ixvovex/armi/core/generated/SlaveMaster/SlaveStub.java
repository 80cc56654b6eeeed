/*
 * Turns calls on ISlave into requests on one wrapped remote object. heartbeat and getVersion each
 * pass a local handler whose complete reads the out-arguments, then call execute. terminate passes
 * no handler and uses execute_async. Comparison and the local id are passed to the remote object.
 */
package com.ixvovex.armi.core.generated.SlaveMaster;

import com.ixvovex.armi.BaseCompletionHandler;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteRequest;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

/**
 * Client-side proxy of ISlave: each method packs its arguments into a request on the remote object.
 */
public class SlaveStub implements ISlave
{

	public void heartbeat()
		throws UserException, TimeOutException
	{

        // The handler reads nothing, because heartbeat's out-argument table is empty.
        class Result extends BaseCompletionHandler
        {

            @Override
            public void complete( IPacketExtractor pe )
            {
                pe.enterScope( SlaveIds.Method.heartbeat.OutArg.Names );
                pe.leaveScope();
            }
        }

        Result r = new Result();
        IRemoteRequest rr = remoteObject.createRequest( SlaveIds.Method.Info.heartbeat, r );
        IPacketInserter pi = rr.getPacketInserter();
        pi.enterScope( SlaveIds.Method.heartbeat.InArg.Names );
        pi.leaveScope();
        rr.execute();
	}

	public String getVersion()
		throws UserException, TimeOutException
	{

        class Result extends BaseCompletionHandler
        {
            String returnValue;

            @Override
            public void complete( IPacketExtractor pe )
            {
                pe.enterScope( SlaveIds.Method.getVersion.OutArg.Names );
                // Reads slot 0, the returnValue slot; the holder is null, so the value is only
                // stored in the field.
                returnValue = pe.extractString( 0,null );
                pe.leaveScope();
            }
        }

        Result r = new Result();
        IRemoteRequest rr = remoteObject.createRequest( SlaveIds.Method.Info.getVersion, r );
        IPacketInserter pi = rr.getPacketInserter();
        pi.enterScope( SlaveIds.Method.getVersion.InArg.Names );
        pi.leaveScope();
        rr.execute();
        // Stays null if complete did not run before execute returned.
        return r.returnValue;
	}

	public void terminate()
	{
        // One-way: timeouts are swallowed, since this method declares no checked exceptions.
        try
        {
	        // Null handler because no reply is read; execute_async is used in place of execute.
	        IRemoteRequest rr = remoteObject.createRequest( SlaveIds.Method.Info.terminate, null );
	        IPacketInserter pi = rr.getPacketInserter();
	        pi.enterScope( SlaveIds.Method.terminate.InArg.Names );
	        pi.leaveScope();
	        rr.execute_async();
        } catch (TimeOutException te) {

        }
	}

	/**
	 * Package-private, so ISlave.Factory in this package is where instances are made.
	 */
	SlaveStub( IRemoteObject remoteObject )
    {
        this.remoteObject = remoteObject;
    }

    public IRemoteObject getRemoteObject()
    {
        return this.remoteObject;
    }

    public int getLocalObjectId()
    {
        return remoteObject.getLocalObjectId();
    }

    /**
     * True only for another SlaveStub whose remote object refers to the same target; null or any
     * other IObject gives false.
     */
    public boolean refersToSameObject( IObject otherObject )
    {
        if( !( otherObject instanceof SlaveStub ) )
        {
            return false;
        }
        return remoteObject.refersToSame(((SlaveStub)otherObject).remoteObject);
    }

    /**
     * Set once by the constructor, and used by every call.
     */
    IRemoteObject remoteObject;
}
