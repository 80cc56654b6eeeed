/*
 * Receives calls for the Iterator interface, and subclasses supply the IIterator methods.
 * MethodInfo entries in IteratorIds cast the skeleton and call the Invoke or Notify method here.
 * That method reads the arguments by position, calls the abstract method, and for Invoke writes a
 * reply. resetInvoke is the only method that passes mutable holders to its target and sends their
 * changed contents back. The object id and core are set together and shared by deactivate and
 * getCore.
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

// GENERATED CODE, PLEASE DO NOT MODIFY MANUALLY
public abstract class IteratorSkeleton implements ISkeletonObject, IIterator
{
	public MethodInfo getMethodInfo(String methodName) { return IteratorIds.getMethodInfo(methodName); }
	/**
	 * An id outside the range of IteratorIds.Methods throws ArrayIndexOutOfBoundsException.
	 */
	public MethodInfo getMethodInfo(int methodId) { return IteratorIds.Methods[methodId]; }

	void heartbeatInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {
		pe.enterScope(IteratorIds.Method.heartbeat.InArg.Names);pe.leaveScope();
		heartbeat();
		pi.enterScope(IteratorIds.Method.heartbeat.OutArg.Names);pi.leaveScope();
	}

	void getVersionInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {
		pe.enterScope(IteratorIds.Method.getVersion.InArg.Names);pe.leaveScope();
		String returnValue = getVersion();
		pi.enterScope(IteratorIds.Method.getVersion.OutArg.Names);
			pi.insertString(0, returnValue);
		pi.leaveScope();
	}

	void resetInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {
		 int firstValidRequestNr = 0;
		 // extractInt fills the AtomicReference holder in place, which lets reset replace the
		 // value before it is sent back.
		 AtomicReference<Integer> dataVersion = new AtomicReference<>();
		 Status status = new Status();
		pe.enterScope(IteratorIds.Method.reset.InArg.Names);
			firstValidRequestNr = pe.extractInt(0,null);
			pe.extractInt(1, dataVersion);
			// Status is filled in place rather than replaced. reset may then change it, and the
			// same object is written to the reply.
			pe.extractRecord(2, status, Status.class);
		pe.leaveScope();
		reset(firstValidRequestNr, dataVersion, status);
		pi.enterScope(IteratorIds.Method.reset.OutArg.Names);
			// get() is unboxed to int, so if reset leaves the holder null, this line throws
			// NullPointerException.
			pi.insertInt(0, dataVersion.get());
			pi.insertRecord(1, status);
		pi.leaveScope();
	}

	void requestNextBlockNotify(IPacketExtractor pe) {
		 int requestNr = 0;
		pe.enterScope(IteratorIds.Method.requestNextBlock.InArg.Names);
			requestNr = pe.extractInt(0,null);
		pe.leaveScope();
		// No reply is written because requestNextBlock is one-way.
		requestNextBlock(requestNr);
	}

	void requestSearchBlocksNotify(IPacketExtractor pe) {
		 int firstValidRequestNr = 0;
		 int nrBlocks = 0;
		 // The empty array is a placeholder that the extracted sequence replaces.
		 int tuple[] = new int[0];
		pe.enterScope(IteratorIds.Method.requestSearchBlocks.InArg.Names);
			firstValidRequestNr = pe.extractInt(0,null);
			nrBlocks = pe.extractInt(1,null);
			tuple = pe.extractIntSequence(2,null);
		pe.leaveScope();
		requestSearchBlocks(firstValidRequestNr, nrBlocks, tuple);
	}

	/**
	 * The empty input scope is still entered and left before close runs, and nothing is sent back.
	 */
	void closeNotify(IPacketExtractor pe) {
		pe.enterScope(IteratorIds.Method.close.InArg.Names);
		pe.leaveScope();
		close();
	}


	/**
	 * Zero means no id has been assigned yet.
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

	public String getVersion()
		throws TimeOutException, UserException {
			// getVersionInvoke returns this string unless a subclass overrides it.
			return "f064cb62215db4cc06d1c31642b0b559f56eb221";
	}

	/**
	 * Only the very same instance counts as equal, whereas stubs compare their remote references.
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
