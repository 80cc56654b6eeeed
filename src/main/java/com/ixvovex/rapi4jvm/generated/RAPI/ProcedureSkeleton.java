/*
 * Abstract server-side base for the procedure interface: a subclass supplies the IProcedure
 * methods, and this class unpacks incoming calls into them. The ProcedureIds.Method.Info entries
 * call the package-private ...Invoke methods for calls that reply and the ...Notify methods for
 * one-way calls. Each of these enters the call's InArg scope, extracts arguments by index, leaves
 * the scope and calls the implementation, and for replies it then writes the outputs in the OutArg
 * scope. The object id and core are assigned later through setLocalObjectId.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.MethodInfo;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

import java.util.concurrent.atomic.AtomicReference;

abstract public class ProcedureSkeleton implements ISkeletonObject, IProcedure
{
    //==========================================================================
    // ISkeletonObject
    //==========================================================================

	@Override
	public MethodInfo getMethodInfo(String methodName)
	{
	    return ProcedureIds.getMethodInfo(methodName);
	}

	@Override
	public MethodInfo getMethodInfo(int methodId)
	{
		// The id must lie in 0..6; any other value throws ArrayIndexOutOfBoundsException from the
		// array access.
		return ProcedureIds.Methods[methodId];
	}
	
    //==========================================================================
	// IProcedure; invoked methods
    //==========================================================================

	void heartbeatInvoke( IPacketExtractor pe , IPacketInserter pi)
        throws UserException, TimeOutException
	{
		// Extract arguments
		pe.enterScope( ProcedureIds.Method.heartbeat.InArg.Names );
		
		pe.leaveScope();
		
		// User implemented method call
	    this.heartbeat(  );
		
	    // Insert arguments
		pi.enterScope( ProcedureIds.Method.heartbeat.OutArg.Names );
		
		pi.leaveScope();
	}

	void getVersionInvoke( IPacketExtractor pe , IPacketInserter pi)
        throws UserException, TimeOutException
	{
		// Extract arguments
		pe.enterScope( ProcedureIds.Method.getVersion.InArg.Names );
		
		pe.leaveScope();
		
		// User implemented method call
	    String returnValue = this.getVersion(  );
		
	    // Insert arguments
		pi.enterScope( ProcedureIds.Method.getVersion.OutArg.Names );
		
		pi.insertString( ProcedureIds.Method.getVersion.OutArg.ID.returnValue, returnValue );
		
		pi.leaveScope();
	}

	void initProcedureInvoke( IPacketExtractor pe , IPacketInserter pi)
        throws UserException, TimeOutException
	{
		// Extract arguments
	    IProcedureCallBack idCallBack = null;
	    // A fresh record is filled from the packet, passed to initProcedure and then written back
	    // as OutArg 0, so any change the implementation makes reaches the caller.
	    Status status = new Status();
		pe.enterScope( ProcedureIds.Method.initProcedure.InArg.Names );
		
		idCallBack = (IProcedureCallBack)pe.extractObject( ProcedureIds.Method.initProcedure.InArg.ID.idCallBack , null , IProcedureCallBack.Factory.getInstance() );
		// The literal 1 equals InArg.ID.status, and the 0 used when inserting the reply equals
		// OutArg.ID.status.
		pe.extractRecord(1, status, Status.class);
		
		pe.leaveScope();
		
		// User implemented method call
	    int returnValue = this.initProcedure( idCallBack , status );
		
	    // Insert arguments
		pi.enterScope( ProcedureIds.Method.initProcedure.OutArg.Names );
		
		pi.insertRecord( 0, status );
		pi.insertInt( ProcedureIds.Method.initProcedure.OutArg.ID.returnValue, returnValue );
		
		pi.leaveScope();
	}

	void getArgumentInvoke( IPacketExtractor pe , IPacketInserter pi)
        throws UserException, TimeOutException
	{
		// Extract arguments
	    int index = 0;
	    // type and name act as holders: the incoming values are extracted into them, the
	    // implementation may replace them, and whatever they hold afterwards is sent back.
	    AtomicReference<Integer> type = new AtomicReference<Integer>();
	    AtomicReference<String> name = new AtomicReference<String>();
	    Status status = new Status();
		pe.enterScope( ProcedureIds.Method.getArgument.InArg.Names );
		
		// index is input-only, so it is taken from the return value with a null holder rather than
		// extracted into a reference.
		index = pe.extractInt(ProcedureIds.Method.getArgument.InArg.ID.index, (AtomicReference<Integer>)null);
		// The literals 1, 2 and 3 match InArg.ID.type, name and status, and the reply literals 0
		// to 2 match the OutArg.ID values.
		pe.extractInt( 1 , type );
		pe.extractString( 2 , name );
		pe.extractRecord(3, status, Status.class);
		
		pe.leaveScope();
		
		// User implemented method call
	    IData returnValue = this.getArgument( index , type , name , status );
		
	    // Insert arguments
		pi.enterScope( ProcedureIds.Method.getArgument.OutArg.Names );
		
		pi.insertInt( 0, type.get() );
		pi.insertString( 1, name.get() );
		pi.insertRecord( 2, status );
		pi.insertObject( ProcedureIds.Method.getArgument.OutArg.ID.returnValue, returnValue );
		
		pi.leaveScope();
	}

	/**
	 * One-way dispatch: with no inserter, nothing the implementation produces is written back to
	 * the caller.
	 */
	void runNotify( IPacketExtractor pe )
	{
		// Extract arguments
	    int requestNr = 0;
	    String[] arguments = new String[0];
		pe.enterScope( ProcedureIds.Method.run.InArg.Names );
		
		requestNr = pe.extractInt(ProcedureIds.Method.run.InArg.ID.requestNr, (AtomicReference<Integer>)null);
		arguments = pe.extractStringSequence( ProcedureIds.Method.run.InArg.ID.arguments, null);
		
		pe.leaveScope();
		
		// User implemented method call
	    this.run( requestNr , arguments );
	}

	void cancelRunNotify( IPacketExtractor pe )
	{
		// Extract arguments
		pe.enterScope( ProcedureIds.Method.cancelRun.InArg.Names );
		
		pe.leaveScope();
		
		// User implemented method call
	    this.cancelRun(  );
	}

	void closeNotify( IPacketExtractor pe )
	{
		// Extract arguments
		pe.enterScope( ProcedureIds.Method.close.InArg.Names );
		
		pe.leaveScope();
		
		// User implemented method call
	    this.close(  );
	}

    //==========================================================================
    // IObject
    //==========================================================================

	private int m_ObjectID = 0;
	/**
	 * Both fields stay at their defaults of 0 and null until setLocalObjectId runs; deactivate
	 * dereferences m_Core, so it needs that call first.
	 */
	private ICore m_Core = null;
	
	public ProcedureSkeleton()
	{
	}

	@Override
	public void deactivate()
	{
		m_Core.deactivate( this );
	}

	@Override
	public ICore getCore()
	{
		return m_Core;
	}

	@Override
	public int getLocalObjectId()
	{
		return m_ObjectID;
	}
	
    //==========================================================================
    // IProcedure
    //==========================================================================

	@Override
	public void heartbeat( ) throws TimeOutException , UserException
	{
	}

	@Override
	public String getVersion( ) throws TimeOutException , UserException
	{
		// Fixed string sent to remote getVersion callers as returnValue by getVersionInvoke; a
		// subclass can override it.
		return "df961b9e39484bb4c087f21751f90146dc6e98d8";
	}

    //==========================================================================
    
	@Override
	public boolean refersToSameObject(IObject skeletonObject) {
		// Identity comparison: only this exact instance counts as the same object.
		return this == skeletonObject;
	}

	@Override
	public boolean hasValidObjectID() {
		// Zero marks an unassigned id, so any non-zero value stored by setLocalObjectId counts as
		// valid.
		return (m_ObjectID != 0);
	}

	@Override
	public void setLocalObjectId(int objId, ICore core) {
		m_ObjectID = objId;
		m_Core = core;
	}
}
