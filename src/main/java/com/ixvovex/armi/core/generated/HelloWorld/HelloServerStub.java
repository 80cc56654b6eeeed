/*
 * Turns calls on IHelloServer into requests on one wrapped remote object. Each two-way call
 * declares a local completion handler and creates a request from the call's MethodInfo and that
 * handler. It then writes its arguments between enterScope and leaveScope of the in-argument table
 * and calls execute. The handler's complete reads the out-arguments. The method returns what
 * complete stored, so it relies on complete having run before execute returns. yell is sent with
 * execute_async and no handler, and identity questions are passed to the remote object.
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
 * Client-side proxy of IHelloServer: each method packs its arguments into a request on the remote object.
 */
public class HelloServerStub implements IHelloServer
{

	public void heartbeat()
		throws UserException, TimeOutException
	{

        // heartbeat has no out-arguments, so complete only enters and leaves the empty scope; the
        // handler is still passed so the request has one.
        class Result extends BaseCompletionHandler
        {

            @Override
            public void complete( IPacketExtractor pe )
            {
                pe.enterScope( HelloServerIds.Method.heartbeat.OutArg.Names );
                pe.leaveScope();
            }
        }

        Result r = new Result();
        IRemoteRequest rr = remoteObject.createRequest( HelloServerIds.Method.Info.heartbeat, r );
        IPacketInserter pi = rr.getPacketInserter();
        pi.enterScope( HelloServerIds.Method.heartbeat.InArg.Names );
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
                pe.enterScope( HelloServerIds.Method.getVersion.OutArg.Names );
                // Index 0 is the returnValue slot of the out-argument table; the holder is null,
                // so the string comes back only as the return value.
                returnValue = pe.extractString( 0,null );
                pe.leaveScope();
            }
        }

        Result r = new Result();
        IRemoteRequest rr = remoteObject.createRequest( HelloServerIds.Method.Info.getVersion, r );
        IPacketInserter pi = rr.getPacketInserter();
        pi.enterScope( HelloServerIds.Method.getVersion.InArg.Names );
        pi.leaveScope();
        rr.execute();
        // If complete never ran, returnValue is still its default null and that is what the caller
        // gets.
        return r.returnValue;
	}

	public String hello(String name)
		throws UserException, TimeOutException
	{

        class Result extends BaseCompletionHandler
        {
            String returnValue;

            @Override
            public void complete( IPacketExtractor pe )
            {
                pe.enterScope( HelloServerIds.Method.hello.OutArg.Names );
                returnValue = pe.extractString( 0,null );
                pe.leaveScope();
            }
        }

        Result r = new Result();
        IRemoteRequest rr = remoteObject.createRequest( HelloServerIds.Method.Info.hello, r );
        IPacketInserter pi = rr.getPacketInserter();
        // The scope must be entered before inserting: name goes into slot 0 of the one-name
        // in-argument table.
        pi.enterScope( HelloServerIds.Method.hello.InArg.Names );
        pi.insertString( 0, name );
        pi.leaveScope();
        rr.execute();
        return r.returnValue;
	}

	public void yell(String name,IHelloClient client)
	{
        // One-way: timeouts are swallowed, since this method declares no checked exceptions.
        try
        {
	        // No result is read, so the handler is null and the request is sent with execute_async
	        // rather than execute.
	        IRemoteRequest rr = remoteObject.createRequest( HelloServerIds.Method.Info.yell, null );
	        IPacketInserter pi = rr.getPacketInserter();
	        pi.enterScope( HelloServerIds.Method.yell.InArg.Names );
        pi.insertString( 0, name );
        // The callback object goes into slot 1, the client slot of the yell in-argument table.
        pi.insertObject( 1, client );
	        pi.leaveScope();
	        rr.execute_async();
        } catch (TimeOutException te) {

        }
	}

	/**
	 * Package-private, so instances come only from code in this package such as
	 * IHelloServer.Factory.
	 */
	HelloServerStub( IRemoteObject remoteObject )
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
     * Gives true only when the other object is also a HelloServerStub and both remote objects
     * refer to the same target; any other IObject, or null, gives false.
     */
    public boolean refersToSameObject( IObject otherObject )
    {
        if( !( otherObject instanceof HelloServerStub ) )
        {
            return false;
        }
        return remoteObject.refersToSame(((HelloServerStub)otherObject).remoteObject);
    }

    /**
     * The stub's only state; every call, id lookup and comparison goes through it.
     */
    IRemoteObject remoteObject;
}
