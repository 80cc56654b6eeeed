/*
 * Base for the element-space interface, completed by a subclass that supplies getLabels and
 * sendNewLabels. The hooks in ElementSpaceIds call heartbeatInvoke and getVersionInvoke, which
 * read an empty input scope, call the method and write the reply. The same hooks call
 * getLabelsNotify and sendNewLabelsNotify, which read arguments, call the method and write
 * nothing. setLocalObjectId stores the id and core that getLocalObjectId, hasValidObjectID and
 * deactivate use.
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

public abstract class ElementSpaceSkeleton implements ISkeletonObject, IElementSpace 
{
	public MethodInfo getMethodInfo(String methodName)
	{
		return ElementSpaceIds.getMethodInfo(methodName);
	}
	
	public MethodInfo getMethodInfo(int methodId)
	{
		// Throws ArrayIndexOutOfBoundsException for ids outside 0 to 3.
		return ElementSpaceIds.Methods[methodId];
	}
	
	void heartbeatInvoke(IPacketExtractor pe, IPacketInserter pi)
	throws UserException, TimeOutException
	{
		pe.enterScope(ElementSpaceIds.Method.heartbeat.InArg.Names);
		pe.leaveScope();
		heartbeat();
		pi.enterScope(ElementSpaceIds.Method.heartbeat.OutArg.Names);
		pi.leaveScope();
	}
	void getVersionInvoke(IPacketExtractor pe, IPacketInserter pi)
	throws UserException, TimeOutException
	{
		pe.enterScope(ElementSpaceIds.Method.getVersion.InArg.Names);
		pe.leaveScope();
		String returnValue
		  = getVersion();
		pi.enterScope(ElementSpaceIds.Method.getVersion.OutArg.Names);
		pi.insertString(0,returnValue);
		pi.leaveScope();
	}
	void getLabelsNotify(IPacketExtractor pe)
	{
		int requestNr
		=0;
		pe.enterScope(ElementSpaceIds.Method.getLabels.InArg.Names);
		// Position 0 is the requestNr entry in the getLabels input names.
		requestNr
	=  pe.extractInt(0,null);
		pe.leaveScope();
		getLabels(requestNr);
	}
	void sendNewLabelsNotify(IPacketExtractor pe)
	{
		int requestNr
		=0;
		String[] labels
		=new String[0];
		pe.enterScope(ElementSpaceIds.Method.sendNewLabels.InArg.Names);
		requestNr
	=  pe.extractInt(0,null);
		// Reads position 1, and the empty default array is replaced by whatever the extractor
		// returns.
		labels
	= pe.extractStringSequence(1,null);
		pe.leaveScope();
		sendNewLabels(requestNr, labels);
	}
	private int m_ObjectID = 0;
	private ICore m_Core = null;
	public void deactivate()
	{
		// Needs setLocalObjectId to have run first, since m_Core is null until then.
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
	public void heartbeat () throws TimeOutException, UserException {}
	public String getVersion() throws TimeOutException, UserException
	{
		// Fixed version string that getVersionInvoke writes into the reply.
		return "a3c71aeb3ba6f8fc81b3e66454d8340aef18ec0d";
	}
	public boolean refersToSameObject(IObject skeletonObject)
	{
		return (this==skeletonObject);
	}
	public boolean hasValidObjectID()
	{
		// An id of 0 counts as unassigned.
		return m_ObjectID!=0;
	}
	public void setLocalObjectId(int objId, ICore core)
	{
		m_ObjectID = objId;
		m_Core = core;
	}
}
