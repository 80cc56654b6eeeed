/*
 * Dispatch base for the element-space callback interface. The package-private invoke and notify
 * methods read arguments with the packet extractor, call the interface method that a subclass
 * supplies, and, for invoke calls only, write the reply with the packet inserter. Method lookups
 * by name or id go to ElementSpaceCallBackIds. setLocalObjectId sets the object id and the core
 * together, and deactivate depends on that call, because m_Core starts as null.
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

public abstract class ElementSpaceCallBackSkeleton implements ISkeletonObject, IElementSpaceCallBack 
{
	public MethodInfo getMethodInfo(String methodName)
	{
		return ElementSpaceCallBackIds.getMethodInfo(methodName);
	}
	
	public MethodInfo getMethodInfo(int methodId)
	{
		// methodId indexes the Methods array directly, so an id outside its bounds throws
		// ArrayIndexOutOfBoundsException instead of returning null.
		return ElementSpaceCallBackIds.Methods[methodId];
	}
	
	void heartbeatInvoke(IPacketExtractor pe, IPacketInserter pi)
	throws UserException, TimeOutException
	{
		// heartbeat takes no arguments, but its empty input scope is still entered and left, and
		// its empty output scope is written the same way after the call.
		pe.enterScope(ElementSpaceCallBackIds.Method.heartbeat.InArg.Names);
		pe.leaveScope();
		heartbeat();
		pi.enterScope(ElementSpaceCallBackIds.Method.heartbeat.OutArg.Names);
		pi.leaveScope();
	}
	void getVersionInvoke(IPacketExtractor pe, IPacketInserter pi)
	throws UserException, TimeOutException
	{
		pe.enterScope(ElementSpaceCallBackIds.Method.getVersion.InArg.Names);
		pe.leaveScope();
		String returnValue
		  = getVersion();
		pi.enterScope(ElementSpaceCallBackIds.Method.getVersion.OutArg.Names);
		// The version string is written at position 0, which is the single returnValue output
		// name.
		pi.insertString(0,returnValue);
		pi.leaveScope();
	}
	/**
	 * Notify handlers read arguments and write no reply. The default values given to the locals
	 * are all replaced by the extractor before onElementNames is called.
	 */
	void onElementNamesNotify(IPacketExtractor pe)
	{
		int requestNr
		=0;
		int totalLength
		=0;
		int offset
		=0;
		String[] names
		=new String[0];
		Status status
		=new Status();
		pe.enterScope(ElementSpaceCallBackIds.Method.onElementNames.InArg.Names);
		// Positions 0 to 4 follow the order of the input names. If one order changes without the
		// other, the packet is read wrongly.
		requestNr
	=  pe.extractInt(0,null);
		totalLength
	=  pe.extractInt(1,null);
		offset
	=  pe.extractInt(2,null);
		names
	= pe.extractStringSequence(3,null);
		status
	= pe.extractRecord(4,null,Status.class);
		pe.leaveScope();
		onElementNames(requestNr, totalLength, offset, names, status);
	}
	void newElementNumbersNotify(IPacketExtractor pe)
	{
		int requestNr
		=0;
		int[] nrs
		=new int[0];
		Status status
		=new Status();
		pe.enterScope(ElementSpaceCallBackIds.Method.newElementNumbers.InArg.Names);
		requestNr
	=  pe.extractInt(0,null);
		nrs
	= pe.extractIntSequence(1,null);
		status
	= pe.extractRecord(2,null,Status.class);
		pe.leaveScope();
		newElementNumbers(requestNr, nrs, status);
	}
	/**
	 * Zero means no id has been assigned, which is exactly what hasValidObjectID tests.
	 */
	private int m_ObjectID = 0;
	private ICore m_Core = null;
	public void deactivate()
	{
		// Throws NullPointerException until setLocalObjectId has stored a core.
		m_Core.deactivate(this);
	}
	public ICore getCore()
	{
		return m_Core;
	}
	public int getLocalObjectId()
	{
		return m_ObjectID;
	}
	/**
	 * The default does nothing, and heartbeatInvoke still writes the empty reply scope.
	 */
	public void heartbeat () throws TimeOutException, UserException {}
	public String getVersion() throws TimeOutException, UserException
	{
		// Fixed version string sent back through getVersionInvoke, where the caller compares it.
		return "5fb9c88039677b45444692925780d8eb477e381b";
	}
	public boolean refersToSameObject(IObject skeletonObject)
	{
		// Identity comparison, so only this exact instance counts as the same object.
		return (this==skeletonObject);
	}
	public boolean hasValidObjectID()
	{
		return m_ObjectID!=0;
	}
	public void setLocalObjectId(int objId, ICore core)
	{
		m_ObjectID = objId;
		m_Core = core;
	}
}
