/*
 * Client-side proxy for the procedure interface: each IProcedure method packs its arguments into a
 * request on the wrapped IRemoteObject, using the same ProcedureIds name tables and indices the
 * skeleton reads. Calls with a reply create a local Result completion handler whose complete
 * method decodes the reply; they then run execute and return what the handler stored. run,
 * cancelRun and close create the request with a null handler, send it through execute_async and
 * catch TimeOutException, so they declare no checked exceptions.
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

public class ProcedureStub implements IProcedure
{
	@Override
	public void heartbeat( ) throws UserException , TimeOutException
	{
		// The handler only enters and leaves the empty reply scope, since heartbeat returns
		// nothing.
		class Result extends BaseCompletionHandler
		{
			@Override
			public void complete(IPacketExtractor pe)
			{
				pe.enterScope(ProcedureIds.Method.heartbeat.OutArg.Names);
				pe.leaveScope();
			}
		}
		
		Result r = new Result();
		IRemoteRequest rr = remoteObject.createRequest(ProcedureIds.Method.Info.heartbeat, r);
		IPacketInserter pi = rr.getPacketInserter();
	
		pi.enterScope(ProcedureIds.Method.heartbeat.InArg.Names);
		pi.leaveScope();
	
		rr.execute();
	}

	@Override
	public String getVersion( ) throws UserException , TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			/**
			 * Remains null unless complete stores the decoded string before the value is read.
			 */
			String returnValue;
		
			@Override
			public void complete(IPacketExtractor pe)
			{
				pe.enterScope(ProcedureIds.Method.getVersion.OutArg.Names);
				this.returnValue = pe.extractString( ProcedureIds.Method.getVersion.OutArg.ID.returnValue , (AtomicReference<String>)null);
				pe.leaveScope();
			}
		}
		
		Result r = new Result();
		IRemoteRequest rr = remoteObject.createRequest(ProcedureIds.Method.Info.getVersion, r);
		IPacketInserter pi = rr.getPacketInserter();
	
		pi.enterScope(ProcedureIds.Method.getVersion.InArg.Names);
		pi.leaveScope();
	
		rr.execute();
		// Read after execute returns: it holds whatever complete stored, or null if complete never
		// ran.
		return r.returnValue;
	}

	@Override
	public int initProcedure( IProcedureCallBack idCallBack , Status status ) throws UserException , TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			/**
			 * Set to the caller's own Status object, so extractRecord in complete fills that
			 * object with the returned status.
			 */
			Status status;
			int returnValue;
		
			@Override
			public void complete(IPacketExtractor pe)
			{
				pe.enterScope(ProcedureIds.Method.initProcedure.OutArg.Names);
				pe.extractRecord( ProcedureIds.Method.initProcedure.OutArg.ID.status , status, Status.class);
				// returnValue keeps its default of 0 if no reply is decoded.
				this.returnValue = pe.extractInt( ProcedureIds.Method.initProcedure.OutArg.ID.returnValue , (AtomicReference<Integer>)null);
				pe.leaveScope();
			}
		}
		
		Result r = new Result();
		r.status = status;
		IRemoteRequest rr = remoteObject.createRequest(ProcedureIds.Method.Info.initProcedure, r);
		IPacketInserter pi = rr.getPacketInserter();
	
		pi.enterScope(ProcedureIds.Method.initProcedure.InArg.Names);
		pi.insertObject( ProcedureIds.Method.initProcedure.InArg.ID.idCallBack , idCallBack );
		pi.insertRecord( ProcedureIds.Method.initProcedure.InArg.ID.status , status );
		pi.leaveScope();
	
		rr.execute();
		return r.returnValue;
	}

	@Override
	public IData getArgument( int index , AtomicReference<Integer> type , AtomicReference<String> name , Status status ) throws UserException , TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			/**
			 * These fields point at the caller's own arguments, so the reply's type, name and
			 * status are extracted straight into the objects the caller passed, which is how the
			 * out-values reach the caller.
			 */
			AtomicReference<Integer> type;
			AtomicReference<String> name;
			Status status;
			IData returnValue;
		
			@Override
			public void complete(IPacketExtractor pe)
			{
				pe.enterScope(ProcedureIds.Method.getArgument.OutArg.Names);
				pe.extractInt( ProcedureIds.Method.getArgument.OutArg.ID.type , type );
				pe.extractString( ProcedureIds.Method.getArgument.OutArg.ID.name , name );
				pe.extractRecord( ProcedureIds.Method.getArgument.OutArg.ID.status , status, Status.class);
				this.returnValue = (IData)pe.extractObject( ProcedureIds.Method.getArgument.OutArg.ID.returnValue , null , IData.Factory.getInstance() );
				pe.leaveScope();
			}
		}
		
		Result r = new Result();
		r.type = type;
		r.name = name;
		r.status = status;
		IRemoteRequest rr = remoteObject.createRequest(ProcedureIds.Method.Info.getArgument, r);
		IPacketInserter pi = rr.getPacketInserter();
	
		pi.enterScope(ProcedureIds.Method.getArgument.InArg.Names);
		pi.insertInt( ProcedureIds.Method.getArgument.InArg.ID.index , index );
		// The holders' current contents are sent as inputs, so type and name must be non-null
		// references when the call is made.
		pi.insertInt( ProcedureIds.Method.getArgument.InArg.ID.type , type.get() );
		pi.insertString( ProcedureIds.Method.getArgument.InArg.ID.name , name.get() );
		pi.insertRecord( ProcedureIds.Method.getArgument.InArg.ID.status , status );
		pi.leaveScope();
	
		rr.execute();
		return r.returnValue;
	}

	@Override
	public void run( int requestNr , String[] arguments )
	{
		try
		{
			// A null handler means no reply is decoded for this one-way call.
			IRemoteRequest rr = remoteObject.createRequest(ProcedureIds.Method.Info.run, null);
			IPacketInserter pi = rr.getPacketInserter();
		
			pi.enterScope(ProcedureIds.Method.run.InArg.Names);
			pi.insertInt( ProcedureIds.Method.run.InArg.ID.requestNr , requestNr );
			pi.insertStringSequence( ProcedureIds.Method.run.InArg.ID.arguments , arguments );
			pi.leaveScope();
		
			// A TimeOutException raised while building or sending the request is caught below and
			// not passed on to the caller.
			rr.execute_async();
		}
		catch (TimeOutException e)
		{
		}
	}

	@Override
	public void cancelRun( )
	{
		try
		{
			IRemoteRequest rr = remoteObject.createRequest(ProcedureIds.Method.Info.cancelRun, null);
			IPacketInserter pi = rr.getPacketInserter();
		
			pi.enterScope(ProcedureIds.Method.cancelRun.InArg.Names);
			pi.leaveScope();
		
			rr.execute_async();
		}
		catch (TimeOutException e)
		{
		}
	}

	@Override
	public void close( )
	{
		try
		{
			IRemoteRequest rr = remoteObject.createRequest(ProcedureIds.Method.Info.close, null);
			IPacketInserter pi = rr.getPacketInserter();
		
			pi.enterScope(ProcedureIds.Method.close.InArg.Names);
			pi.leaveScope();
		
			rr.execute_async();
		}
		catch (TimeOutException e)
		{
		}
	}

	// ================================================================================
	
	IRemoteObject remoteObject;

	/**
	 * Package-private constructor; every call, the local id and the same-object check all go
	 * through this remote object.
	 */
	ProcedureStub( IRemoteObject remoteObject )
	{
		this.remoteObject = remoteObject;
	}

	/**  
	 * Returns the RemoteObject associated with this stub.
	 * @return The remote object that this stub uses to communicate with the remote host application.
	 */
	public IRemoteObject getRemoteObject() {	  
		return remoteObject;	
	}
	  
	@Override
	public int getLocalObjectId()
	{
		return remoteObject.getLocalObjectId();
	}

	/**
	 * Returns whether the given object refers to the same object as this object.
	 * @param otherObject The object to compare this stub to.
	 * @return True if the object refers to this same object on the remote host application, 
	 * 	false otherwise.
	 */
	@Override
	public boolean refersToSameObject( IObject otherObject )
	{
	    try
		{
		    // An argument that is not a ProcedureStub fails the cast and yields false; two stubs
		    // are compared by their remote objects, not by stub identity.
		    ProcedureStub otherStub = (ProcedureStub)otherObject;
	    	return remoteObject.refersToSame( otherStub.remoteObject );
		}
    	catch(ClassCastException castException)
    	{
    		return false;
    	}
	}
}
