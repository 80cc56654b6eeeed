/*
 * Proxy for IHelloClient over an IRemoteObject. A two-way method builds a local completion
 * handler, creates a request with it and writes its in-arguments inside the method's argument
 * scope. It then runs execute, after which the handler holds the out-arguments. hello passes no
 * handler and sends with execute_async, so it returns without waiting. Identity comes from the
 * wrapped remote object.
 */
package com.ixvovex.armi.core.generated.HelloWorld;

import com.ixvovex.armi.BaseCompletionHandler;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteRequest;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

/**
 * Client-side proxy of IHelloClient: each method packs its arguments into a request on the remote object.
 */
public class HelloClientStub implements IHelloClient
{

	public void heartbeat()
		throws UserException, TimeOutException
	{

        // Reads nothing, yet still opens and closes the empty out-argument scope.
        class Result extends BaseCompletionHandler
        {

            @Override
            public void complete( IPacketExtractor pe )
            {
                pe.enterScope( HelloClientIds.Method.heartbeat.OutArg.Names );
                pe.leaveScope();
            }
        }

        Result r = new Result();
        IRemoteRequest rr = remoteObject.createRequest( HelloClientIds.Method.Info.heartbeat, r );
        IPacketInserter pi = rr.getPacketInserter();
        pi.enterScope( HelloClientIds.Method.heartbeat.InArg.Names );
        pi.leaveScope();
        // Passes a UserException or TimeOutException from the call on to the caller.
        rr.execute();
	}

	public String getVersion()
		throws UserException, TimeOutException
	{

        class Result extends BaseCompletionHandler
        {
            /**
             * Set by complete while execute runs and read only after execute returned normally.
             */
            String returnValue;

            @Override
            public void complete( IPacketExtractor pe )
            {
                pe.enterScope( HelloClientIds.Method.getVersion.OutArg.Names );
                // Index 0 is returnValue in the out-argument names.
                returnValue = pe.extractString( 0,null );
                pe.leaveScope();
            }
        }

        Result r = new Result();
        IRemoteRequest rr = remoteObject.createRequest( HelloClientIds.Method.Info.getVersion, r );
        IPacketInserter pi = rr.getPacketInserter();
        pi.enterScope( HelloClientIds.Method.getVersion.InArg.Names );
        pi.leaveScope();
        rr.execute();
        return r.returnValue;
	}

	public void hello(String name)
	{
        // One-way: timeouts are swallowed, since this method declares no checked exceptions.
        try
        {
	        // A null handler makes this a one-way notification that never waits for a reply.
	        IRemoteRequest rr = remoteObject.createRequest( HelloClientIds.Method.Info.hello, null );
	        IPacketInserter pi = rr.getPacketInserter();
	        pi.enterScope( HelloClientIds.Method.hello.InArg.Names );
        // Index 0 matches name in the in-argument names.
        pi.insertString( 0, name );
	        pi.leaveScope();
	        rr.execute_async();
        } catch (TimeOutException te) {

        }
	}

	HelloClientStub( IRemoteObject remoteObject )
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

    public boolean refersToSameObject( IObject otherObject )
    {
        // Only another HelloClientStub can match; the check then compares the wrapped remote
        // objects.
        if( !( otherObject instanceof HelloClientStub ) )
        {
            return false;
        }
        return remoteObject.refersToSame(((HelloClientStub)otherObject).remoteObject);
    }

    /**
     * Every call and identity check of this stub goes through this remote object.
     */
    IRemoteObject remoteObject;
}
