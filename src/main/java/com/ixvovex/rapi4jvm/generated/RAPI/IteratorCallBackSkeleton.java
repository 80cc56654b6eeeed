/*
 * Receives calls for the iterator callback interface and turns each incoming packet into a call on
 * a subclass's IIteratorCallBack methods. heartbeat and getVersion expect a reply: their Invoke
 * methods read an empty argument scope, call the method, then write the reply scope. The four data
 * notifications get only an extractor. They read five positional arguments and forward them, and
 * nothing is written back. setLocalObjectId stores the object id and core together, and
 * deactivate, getCore and hasValidObjectID depend on those values.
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

// GENERATED CODE, PLEASE DO NOT MODIFY MANUALLY
public abstract class IteratorCallBackSkeleton implements ISkeletonObject, IIteratorCallBack
{
	public MethodInfo getMethodInfo(String methodName) { return IteratorCallBackIds.getMethodInfo(methodName); }
	/**
	 * The method id is used directly as an array index, so an id outside the range of Methods
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public MethodInfo getMethodInfo(int methodId) { return IteratorCallBackIds.Methods[methodId]; }

	void heartbeatInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {
		// The empty scope is still entered and left, so the extractor follows the same enter/leave
		// sequence the stub writes for this call.
		pe.enterScope(IteratorCallBackIds.Method.heartbeat.InArg.Names);pe.leaveScope();
		heartbeat();
		pi.enterScope(IteratorCallBackIds.Method.heartbeat.OutArg.Names);pi.leaveScope();
	}

	void getVersionInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {
		pe.enterScope(IteratorCallBackIds.Method.getVersion.InArg.Names);pe.leaveScope();
		String returnValue = getVersion();
		pi.enterScope(IteratorCallBackIds.Method.getVersion.OutArg.Names);
			// Position 0 holds the only reply value, and the stub reads it with extractString(0,
			// ...).
			pi.insertString(0, returnValue);
		pi.leaveScope();
	}

	/**
	 * The arguments are read by position 0 to 4, in the order the stub inserts them. The initial
	 * values are only placeholders and are replaced by the extracted ones.
	 */
	void onDoubleDataNotify(IPacketExtractor pe) {
		 int requestNr = 0;
		 int seqNr = 0;
		 int tuples[] = new int[0];
		 double values[] = new double[0];
		 Status status = new Status();
		pe.enterScope(IteratorCallBackIds.Method.onDoubleData.InArg.Names);
			requestNr = pe.extractInt(0,null);
			seqNr = pe.extractInt(1,null);
			tuples = pe.extractIntSequence(2,null);
			values = pe.extractDoubleSequence(3,null);
			// Passing null as the target and keeping the return value replaces the placeholder
			// Status.
			status = pe.extractRecord(4, null, Status.class);
		pe.leaveScope();
		onDoubleData(requestNr, seqNr, tuples, values, status);
	}

	void onIntDataNotify(IPacketExtractor pe) {
		 int requestNr = 0;
		 int seqNr = 0;
		 int tuples[] = new int[0];
		 int values[] = new int[0];
		 Status status = new Status();
		pe.enterScope(IteratorCallBackIds.Method.onIntData.InArg.Names);
			requestNr = pe.extractInt(0,null);
			seqNr = pe.extractInt(1,null);
			tuples = pe.extractIntSequence(2,null);
			values = pe.extractIntSequence(3,null);
			status = pe.extractRecord(4, null, Status.class);
		pe.leaveScope();
		onIntData(requestNr, seqNr, tuples, values, status);
	}

	void onBoolDataNotify(IPacketExtractor pe) {
		 int requestNr = 0;
		 int seqNr = 0;
		 int tuples[] = new int[0];
		 boolean values[] = new boolean[0];
		 Status status = new Status();
		pe.enterScope(IteratorCallBackIds.Method.onBoolData.InArg.Names);
			requestNr = pe.extractInt(0,null);
			seqNr = pe.extractInt(1,null);
			tuples = pe.extractIntSequence(2,null);
			values = pe.extractBoolSequence(3,null);
			status = pe.extractRecord(4, null, Status.class);
		pe.leaveScope();
		onBoolData(requestNr, seqNr, tuples, values, status);
	}

	void onStringDataNotify(IPacketExtractor pe) {
		 int requestNr = 0;
		 int seqNr = 0;
		 int tuples[] = new int[0];
		 String values[] = new String[0];
		 Status status = new Status();
		pe.enterScope(IteratorCallBackIds.Method.onStringData.InArg.Names);
			requestNr = pe.extractInt(0,null);
			seqNr = pe.extractInt(1,null);
			tuples = pe.extractIntSequence(2,null);
			values = pe.extractStringSequence(3,null);
			status = pe.extractRecord(4, null, Status.class);
		pe.leaveScope();
		onStringData(requestNr, seqNr, tuples, values, status);
	}


	/**
	 * Zero means no id has been assigned yet, which is what hasValidObjectID tests.
	 */
	private int     m_ObjectID = 0;
	private ICore   m_Core     = null;

	/**
	 * m_Core stays null until setLocalObjectId runs, so calling this earlier throws
	 * NullPointerException.
	 */
	public void    deactivate() { m_Core.deactivate(this); }
	public ICore   getCore() { return m_Core; }
	public int     getLocalObjectId() { return m_ObjectID; }

	public void heartbeat() throws TimeOutException, UserException {};

	/**
	 * getVersionInvoke sends this string to remote callers unless a subclass overrides it.
	 */
	public String getVersion()
		throws TimeOutException, UserException {
			return "66de61c7ba200953161ef13e4cbf9eb4a1b587f0";
	}

	/**
	 * Only the very same instance counts as equal.
	 */
	public boolean refersToSameObject(IObject skeletonObject) {
		 return this == skeletonObject;
	}


	public boolean hasValidObjectID() { return m_ObjectID != 0;}

	public void setLocalObjectId(int objId, ICore core) {
		m_ObjectID = objId;
		m_Core     = core;
	}
}
