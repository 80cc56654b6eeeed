package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.MethodInfo;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

/**
 * Server-side base class. It decodes incoming packets, calls the callback methods a subclass
 * implements, and encodes any reply.
 */
public abstract class ProcedureCallBackSkeleton implements ISkeletonObject, IProcedureCallBack
{
	/**
	 * m_Core is set only by setLocalObjectId, so call this only after activation.
	 */
	public void deactivate()
	{
		m_Core.deactivate( this );
	}
	public ICore getCore()
	{
		return m_Core;
	}
	public int getLocalObjectId()
	{
		return m_ObjectID;
	}
	public void	heartbeat()
		throws TimeOutException, UserException
	{
		return;
	}
	public String	getVersion()
		throws TimeOutException, UserException
	{
		
		return "43976182e559804098fac6c9b5456e7c26b9ad5e";
	}
	public boolean refersToSameObject( IObject skeletonObject )
	{
		// Skeletons compare by identity, unlike stubs, which compare remote references.
		return this == skeletonObject;
	}
	public boolean hasValidObjectID()
	{
		return m_ObjectID != 0;
	}
	/**
	 * Activation: a non-zero objId makes hasValidObjectID true.
	 */
	public void setLocalObjectId( int objId, ICore core )
	{
		m_ObjectID = objId;
		m_Core = core;
	}
	public MethodInfo getMethodInfo( String methodName )
	{
		return ProcedureCallBackIds.getMethodInfo( methodName );
	}
	public MethodInfo getMethodInfo( int methodId )
	{
		// methodId must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
		return ProcedureCallBackIds.Methods[methodId];
	}
	void heartbeatInvoke( IPacketExtractor pe, IPacketInserter pi ) throws UserException, TimeOutException
	{
		// Scopes are opened even with no arguments, mirroring the stub that packed them.
		pe.enterScope( ProcedureCallBackIds.Method.heartbeat.InArg.Names );
					// current code reaches this point if and only if there are no input arguments
		pe.leaveScope();
		
		// Runs between reading the inputs and writing the outputs. If it throws, no output scope
		// is written.
		heartbeat();
		pi.enterScope( ProcedureCallBackIds.Method.heartbeat.OutArg.Names );
					// current code reaches this point if and only if there are no output arguments
		pi.leaveScope();
	}
	void getVersionInvoke( IPacketExtractor pe, IPacketInserter pi ) throws UserException, TimeOutException
	{
		pe.enterScope( ProcedureCallBackIds.Method.getVersion.InArg.Names );
				// current code reaches this point if and only if there are no input arguments
		pe.leaveScope();
		
		String returnValue = getVersion();
		pi.enterScope( ProcedureCallBackIds.Method.getVersion.OutArg.Names );
		pi.insertString( 0, returnValue );
		pi.leaveScope();
	}
	/**
	 * Notification path: inputs are read and nothing is written back.
	 */
	void onProcedureFinishedNotify( IPacketExtractor pe )
	{
		// Declare the function arguments.
 		int requestNr = 0;
		int result = 0;
		Status status = new Status();
		// extract the input arguments
		pe.enterScope( ProcedureCallBackIds.Method.onProcedureFinished.InArg.Names );
		requestNr = pe.extractInt( 0, null );
		result = pe.extractInt( 1, null );
		// The placeholder above is replaced by the record that extractRecord returns.
		status = pe.extractRecord( 2, null, Status.class );
		pe.leaveScope();

		// invoke the method
		onProcedureFinished( requestNr, result, status );
		// current code reaches this point if and only if there are no output arguments
	}
	void onProcedureCancelledNotify( IPacketExtractor pe )
	{
		// Declare the function arguments.
 		int requestNr = 0;
		// extract the input arguments
		pe.enterScope( ProcedureCallBackIds.Method.onProcedureCancelled.InArg.Names );
		requestNr = pe.extractInt( 0, null );
		pe.leaveScope();

		// invoke the method
		onProcedureCancelled( requestNr);
		// current code reaches this point if and only if there are no output arguments
	}
	private int m_ObjectID = 0; // Note: objectID of 0 means: this object has not yet been activated
	private ICore m_Core = null; // Core is only known after the object is activated
}
