/*
 * Client-side proxy for a remote iterator object. Each method builds a request from the wrapped
 * IRemoteObject, writes its input arguments by position inside that method's input name scope, and
 * sends it. heartbeat, getVersion and reset send with execute and read the reply through a local
 * BaseCompletionHandler subclass whose complete method unpacks the output arguments.
 * requestNextBlock, requestSearchBlocks and close send with execute_async and no handler, so they
 * get no reply. Every enterScope is paired with leaveScope before the request is sent or the reply
 * is finished.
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

public class IteratorStub implements IIterator
{
	/**
	 * Package-private, so stubs are only built from inside this package around an existing remote
	 * object handle.
	 */
	IteratorStub( IRemoteObject remoteObject )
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
	 * Two stubs match when their remote handles refer to the same object; anything that is not an
	 * IteratorStub fails the cast and yields false.
	 */
	public boolean refersToSameObject( IObject otherObject )
	{
		try
		{
			IteratorStub otherStub = (IteratorStub)otherObject;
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
		// Opens and closes the empty output scope so the reply is read in the same scoped form as
		// methods that have outputs.
		class Result extends BaseCompletionHandler
		{
			public void complete( IPacketExtractor pe )
			{
				pe.enterScope( IteratorIds.Method.heartbeat.OutArg.Names );
				// current code reaches this point if and only if there are no output arguments
				pe.leaveScope();
			}
		}
		Result r = new Result();
		IRemoteRequest rr = remoteObject.createRequest( IteratorIds.Method.Info.heartbeat, r  );
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope( IteratorIds.Method.heartbeat.InArg.Names );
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
					 * Stays null unless complete runs before execute returns; getVersion returns
					 * whatever it holds at that point.
					 */
					String returnValue;
			public void complete( IPacketExtractor pe )
			{
				pe.enterScope( IteratorIds.Method.getVersion.OutArg.Names );
				returnValue = pe.extractString( 0, null );
				pe.leaveScope();
			}
		}
		Result r = new Result();
		IRemoteRequest rr = remoteObject.createRequest( IteratorIds.Method.Info.getVersion, r  );
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope( IteratorIds.Method.getVersion.InArg.Names );
		// current code reaches this point if and only if there are no input arguments
		pi.leaveScope();
		rr.execute();
		return r.returnValue;
	}
	public void	reset( 
				int firstValidRequestNr ,
				AtomicReference<Integer> dataVersion ,
				Status status )
		throws UserException, TimeOutException
	{
		// Keeps the caller's dataVersion holder and status record, so complete hands those same
		// objects to the extractor rather than building new ones.
		class Result extends BaseCompletionHandler
		{
			AtomicReference<Integer> dataVersion;
			Status status;
			public void complete( IPacketExtractor pe )
			{
				pe.enterScope( IteratorIds.Method.reset.OutArg.Names );
				pe.extractInt( 0, dataVersion );
				pe.extractRecord( 1, status, Status.class );
				pe.leaveScope();
			}
		}
		Result r = new Result();
		r.dataVersion = dataVersion;
		r.status = status;
		IRemoteRequest rr = remoteObject.createRequest( IteratorIds.Method.Info.reset, r  );
		IPacketInserter pi = rr.getPacketInserter();
		pi.enterScope( IteratorIds.Method.reset.InArg.Names );
		pi.insertInt( 0, firstValidRequestNr );
		// dataVersion is sent as argument 1 and its holder is also given to extractInt in
		// complete; the holder must contain a value, since get() is unboxed to int here.
		pi.insertInt( 1, dataVersion.get() );
		pi.insertRecord( 2, status );
		pi.leaveScope();
		rr.execute();
	}
	public void	requestNextBlock( 
				int requestNr )
	{
		// One-way call: no completion handler is given and execute_async is used, and a
		// TimeOutException is caught and dropped, so the caller gets neither an error nor a
		// result.
		try
		{
		
			IRemoteRequest rr = remoteObject.createRequest( IteratorIds.Method.Info.requestNextBlock, null  );
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope( IteratorIds.Method.requestNextBlock.InArg.Names );
			pi.insertInt( 0, requestNr );
			pi.leaveScope();
			rr.execute_async();
		}
		catch( TimeOutException e )
		{
		}
	}
	public void	requestSearchBlocks( 
				int firstValidRequestNr ,
				int nrBlocks ,
				int[] tuple )
	{
		try
		{
		
			IRemoteRequest rr = remoteObject.createRequest( IteratorIds.Method.Info.requestSearchBlocks, null  );
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope( IteratorIds.Method.requestSearchBlocks.InArg.Names );
			pi.insertInt( 0, firstValidRequestNr );
			pi.insertInt( 1, nrBlocks );
			// tuple goes out as an int sequence at position 2, after the first valid request
			// number and the block count.
			pi.insertIntSequence( 2, tuple );
			pi.leaveScope();
			rr.execute_async();
		}
		catch( TimeOutException e )
		{
		}
	}
	public void	close()
	{
		try
		{
		
			IRemoteRequest rr = remoteObject.createRequest( IteratorIds.Method.Info.close, null  );
			IPacketInserter pi = rr.getPacketInserter();
			pi.enterScope( IteratorIds.Method.close.InArg.Names );
			pi.leaveScope();
			rr.execute_async();
		}
		catch( TimeOutException e )
		{
		}
	}
	IRemoteObject remoteObject;
}
