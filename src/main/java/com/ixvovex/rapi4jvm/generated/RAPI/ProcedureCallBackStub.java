/*
 * Client-side proxy for a remote procedure callback: each method packs its arguments by position
 * into a request on the wrapped IRemoteObject. heartbeat and getVersion send with execute and read
 * the reply through a local completion handler. onProcedureFinished and onProcedureCancelled are
 * one-way, sent with execute_async and no handler, which matches the notify path in
 * ProcedureCallBackIds.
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

public class ProcedureCallBackStub implements IProcedureCallBack
{
	ProcedureCallBackStub( IRemoteObject remoteObject )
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
	/**
	 * Equal only for another ProcedureCallBackStub whose remote handle refers to the same object;
	 * any other type returns false from the failed cast.
	 */
	public boolean refersToSameObject( IObject otherObject )
	{
		try
		{
			ProcedureCallBackStub otherStub = (ProcedureCallBackStub)otherObject;
			return remoteObject.refersToSame( otherStub.remoteObject );
		}
		catch( ClassCastException castException )
		{
			return false;
		}
	}
	public void	heartbeat()
		throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
			public void complete( IPacketExtractor pe )
			{
				pe.enterScope( ProcedureCallBackIds.Method.heartbeat.OutArg.Names );
				// current code reaches this point if and only if there are no output arguments
				pe.leaveScope();
			}
		}
		Result r = new Result();
		IRemoteRequest rr = remoteObject.createRequest( ProcedureCallBackIds.Method.Info.heartbeat, r  );
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope( ProcedureCallBackIds.Method.heartbeat.InArg.Names );
		// current code reaches this point if and only if there are no input arguments
		pi.leaveScope();
		rr.execute();
	}
	public String	getVersion()
		throws UserException, TimeOutException
	{
		class Result extends BaseCompletionHandler
		{
					/**
					 * Null unless complete ran before execute returned, in which case it holds the
					 * string read from output position 0.
					 */
					String returnValue;
			public void complete( IPacketExtractor pe )
			{
				pe.enterScope( ProcedureCallBackIds.Method.getVersion.OutArg.Names );
				returnValue = pe.extractString( 0, null );
				pe.leaveScope();
			}
		}
		Result r = new Result();
		IRemoteRequest rr = remoteObject.createRequest( ProcedureCallBackIds.Method.Info.getVersion, r  );
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope( ProcedureCallBackIds.Method.getVersion.InArg.Names );
		// current code reaches this point if and only if there are no input arguments
		pi.leaveScope();
		rr.execute();
		return r.returnValue;
	}
	/**
	 * Any TimeOutException from creating or sending the request is caught and dropped, so this
	 * callback reports nothing back to its caller.
	 */
	public void	onProcedureFinished( 
				int requestNr ,
				int result ,
				Status status )
	{
		try
		{
		
			IRemoteRequest rr = remoteObject.createRequest( ProcedureCallBackIds.Method.Info.onProcedureFinished, null  );
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope( ProcedureCallBackIds.Method.onProcedureFinished.InArg.Names );
			pi.insertInt( 0, requestNr );
			pi.insertInt( 1, result );
			// status goes at position 2, the slot that
			// ProcedureCallBackSkeleton.onProcedureFinishedNotify reads with extractRecord.
			pi.insertRecord( 2, status );
			pi.leaveScope();
			rr.execute_async();
		}
		catch( TimeOutException e )
		{
		}
	}
	public void	onProcedureCancelled( 
				int requestNr )
	{
		try
		{
		
			// Same one-way pattern as onProcedureFinished, carrying only the request number at
			// position 0.
			IRemoteRequest rr = remoteObject.createRequest( ProcedureCallBackIds.Method.Info.onProcedureCancelled, null  );
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope( ProcedureCallBackIds.Method.onProcedureCancelled.InArg.Names );
			pi.insertInt( 0, requestNr );
			pi.leaveScope();
			rr.execute_async();
		}
		catch( TimeOutException e )
		{
		}
	}
	IRemoteObject remoteObject;
}
