/*
 * Client-side proxy that turns each IMonitor call into a request on an IRemoteObject. Each method
 * writes its arguments by position inside the method's in-argument scope, runs the request, and
 * reads the reply through a local Result completion handler that stores the output in a field. The
 * method returns that field right after execute, so it relies on complete having run by the time
 * execute returns. ResetCounters is the one call sent asynchronously with no handler and no reply.
 */
package com.ixvovex.LicenseServer;

import com.ixvovex.armi.BaseCompletionHandler;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteRequest;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

import java.util.List;

public class MonitorStub implements IMonitor
{
	

	public void heartbeat()     
		throws UserException, TimeOutException
	{

        // Has no return value to store, but complete still walks the reply scope so the empty
        // reply is consumed like the others.
        class Result extends BaseCompletionHandler
        {
        
            
            public Result()
            {
                
            }
        
            @Override
            public void complete( IPacketExtractor pe )
            {
                pe.enterScope( MonitorIds.Method.heartbeat.OutArg.Names     );
                
                pe.leaveScope();
            }
        }

        Result r = new Result();
        // The handler passed here receives the reply through complete.
        IRemoteRequest rr = remoteObject.createRequest( MonitorIds.Method.Info.heartbeat, r );
        IPacketInserter pi = rr.getPacketInserter();
        pi.enterScope( MonitorIds.Method.heartbeat.InArg.Names );
        
        pi.leaveScope();
        // Completes normally with no value; errors come from execute as declared exceptions.
        rr.execute();
	}
	

	public String getVersion()     
		throws UserException, TimeOutException
	{

        class Result extends BaseCompletionHandler
        {
            String returnValue;
            
            public Result()
            {
                
            }
        
            @Override
            public void complete( IPacketExtractor pe )
            {
                pe.enterScope( MonitorIds.Method.getVersion.OutArg.Names     );
                // Position 0 is the only output slot, matching the skeleton, which inserts the
                // string at 0.
                returnValue = pe.extractString( 0,null );
                pe.leaveScope();
            }
        }

        Result r = new Result();
        IRemoteRequest rr = remoteObject.createRequest( MonitorIds.Method.Info.getVersion, r );
        IPacketInserter pi = rr.getPacketInserter();
        pi.enterScope( MonitorIds.Method.getVersion.InArg.Names );
        
        pi.leaveScope();
        rr.execute();
        return r.returnValue;
	}
	

	public ServerStatistics GetServerStatistics( boolean getLicenses ,boolean getProfiles ,boolean getClients ,boolean getHistory )     
		throws UserException, TimeOutException
	{

        class Result extends BaseCompletionHandler
        {
            ServerStatistics returnValue;
            
            public Result()
            {
                
            }
        
            @Override
            public void complete( IPacketExtractor pe )
            {
                pe.enterScope( MonitorIds.Method.GetServerStatistics.OutArg.Names     );
                // The class argument tells the extractor which record type to build.
                returnValue = pe.extractRecord( 0,null,ServerStatistics.class );
                pe.leaveScope();
            }
        }

        Result r = new Result();
        IRemoteRequest rr = remoteObject.createRequest( MonitorIds.Method.Info.GetServerStatistics, r );
        IPacketInserter pi = rr.getPacketInserter();
        pi.enterScope( MonitorIds.Method.GetServerStatistics.InArg.Names );
        // Insertion order 0 to 3 must match the positions the skeleton extracts from.
        pi.insertBool( 0, getLicenses  );
        pi.insertBool( 1, getProfiles  );
        pi.insertBool( 2, getClients  );
        pi.insertBool( 3, getHistory  );
        pi.leaveScope();
        rr.execute();
        return r.returnValue;
	}
	

	public void ResetCounters() 
	{

        try 
        {
	        // No completion handler, since the skeleton treats this id as a notification and sends
	        // no reply.
	        IRemoteRequest rr = remoteObject.createRequest( MonitorIds.Method.Info.ResetCounters, null );
	        IPacketInserter pi = rr.getPacketInserter();
	        pi.enterScope( MonitorIds.Method.ResetCounters.InArg.Names );
	        pi.leaveScope();
	        // Sent without waiting; a timeout while sending is ignored, so the caller never learns
	        // whether the reset arrived.
	        rr.execute_async();
        } catch (TimeOutException te) {
        	
        }
	}
	

	public String GetStartupTime()     
		throws UserException, TimeOutException
	{

        class Result extends BaseCompletionHandler
        {
            String returnValue;
            
            public Result()
            {
                
            }
        
            @Override
            public void complete( IPacketExtractor pe )
            {
                pe.enterScope( MonitorIds.Method.GetStartupTime.OutArg.Names     );
                returnValue = pe.extractString( 0,null );
                pe.leaveScope();
            }
        }

        Result r = new Result();
        IRemoteRequest rr = remoteObject.createRequest( MonitorIds.Method.Info.GetStartupTime, r );
        IPacketInserter pi = rr.getPacketInserter();
        pi.enterScope( MonitorIds.Method.GetStartupTime.InArg.Names );
        
        pi.leaveScope();
        rr.execute();
        return r.returnValue;
	}
	

	public List<LogMessage> GetLastMessages( int numMessages ,int notOlderThan )     
		throws UserException, TimeOutException
	{

        class Result extends BaseCompletionHandler
        {
            List<LogMessage> returnValue;
            
            public Result()
            {
                
            }
        
            @Override
            public void complete( IPacketExtractor pe )
            {
                pe.enterScope( MonitorIds.Method.GetLastMessages.OutArg.Names     );
                // Reads the whole list from position 0 as a sequence of LogMessage records.
                returnValue = pe.extractRecordSequence( 0,null,LogMessage.class );
                pe.leaveScope();
            }
        }

        Result r = new Result();
        IRemoteRequest rr = remoteObject.createRequest( MonitorIds.Method.Info.GetLastMessages, r );
        IPacketInserter pi = rr.getPacketInserter();
        pi.enterScope( MonitorIds.Method.GetLastMessages.InArg.Names );
        // Written in parameter order; the skeleton reads numMessages from 0 and notOlderThan from
        // 1.
        pi.insertInt( 0, numMessages  );
        pi.insertInt( 1, notOlderThan  );
        pi.leaveScope();
        rr.execute();
        return r.returnValue;
	}

	
	/**
	 * Package-private, so instances are built within this package from an existing IRemoteObject.
	 */
	MonitorStub( IRemoteObject remoteObject )
    {
        this.remoteObject = remoteObject;
    }

    public IRemoteObject getRemoteObject()
    {
        return this.remoteObject;
    }

    public int getLocalObjectId()
    {
        // Forwards to the remote object rather than keeping its own id.
        return remoteObject.getLocalObjectId();
    }

    /**
     * Two stubs are the same when their remote objects refer to the same target; anything that is
     * not a MonitorStub fails the cast and yields false.
     */
    public boolean refersToSameObject( IObject otherObject )
    {
        try
        {
            MonitorStub otherStub = (MonitorStub)otherObject;
            return remoteObject.refersToSame(otherStub.remoteObject);
        }
        catch (ClassCastException ex)
        {
            return false;
        }
    }


    IRemoteObject remoteObject;

}
