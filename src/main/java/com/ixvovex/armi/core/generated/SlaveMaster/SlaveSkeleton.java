/*
 * Server-side base for a slave object. Incoming packets are dispatched by method id to handlers
 * that unpack the arguments, call the implementation and pack the results. Handlers reach the
 * implementation through the impl field, which is either this object or, after setLogger, a
 * LoggedSlave wrapping it. setLocalObjectId supplies the object id and the core; an id of 0 counts
 * as not yet assigned, and deactivate uses the stored core.
 */
package com.ixvovex.armi.core.generated.SlaveMaster;

import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IEventLogger;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.MethodInfo;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

public abstract class SlaveSkeleton implements ISkeletonObject, ISlave {
  
  @Override
  public int getLocalObjectId()     {
	return m_ObjectID;
  }

  @Override
  public ICore    getCore() {
	return m_Core;
  }

  @Override
  public void heartbeat() throws TimeOutException, UserException {
  }

  @Override
  public java.lang.String getVersion() throws TimeOutException, UserException {
	// A fixed constant is returned locally; no packet or remote call is involved.
	return "bf32435467829789d1752ca354bab6815f201f74";
  }

  @Override
  public boolean refersToSameObject(IObject skeletonObject) {
	// Reference equality, so only this exact instance matches.
	return this == skeletonObject;
  }

  @Override
  public boolean hasValidObjectID() {
	return m_ObjectID != 0;
  }

  @Override
  public void setLocalObjectId(int objId, ICore core) {
	m_ObjectID = objId;
	m_Core = core;
  }

  @Override
  public MethodInfo getMethodInfo(String methodName) {
	return SlaveIds.getMethodInfo(methodName);
  }

  @Override
  public MethodInfo getMethodInfo(int methodId) {
	return SlaveIds.Methods[methodId];
  }

  @Override
  public void notifyPacket(int methodId, IPacketExtractor pe) {
	// Only id 2 arrives as a notification, with no inserter for a reply; any other id is ignored.
	switch (methodId) {
	  case 2: terminateNotify(pe); break;
	}
  }

  @Override
  public void invokePacket(int methodId, IPacketExtractor pe, IPacketInserter pi) throws UserException {
    try {
	  // Ids 0 and 1 produce a reply, and any other id leaves pi untouched.
	  switch (methodId) {
        case 0: heartbeatInvoke(pe, pi); break;
        case 1: getVersionInvoke(pe, pi); break;
      }
    } catch (TimeOutException ex) {
	  // TimeOutException is not declared by this method, so it is wrapped unchecked, while
	  // UserException passes through as is.
	  throw new RuntimeException(ex);
	}
  }

  void heartbeatInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {
	 // heartbeat takes no arguments, but its input scope is still entered and left before the
	 // call.
	 pe.enterScope(SlaveIds.Method.heartbeat.InArg.Names);
	 pe.leaveScope();
	// Calling through impl means that a logger set by setLogger records the call.
	this.impl.heartbeat();
	 pi.enterScope(SlaveIds.Method.heartbeat.OutArg.Names);
	 pi.leaveScope();
  }

  void getVersionInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {
	 pe.enterScope(SlaveIds.Method.getVersion.InArg.Names);
	 pe.leaveScope();
	java.lang.String returnValue;
	returnValue = this.impl.getVersion();
	 pi.enterScope(SlaveIds.Method.getVersion.OutArg.Names);
	 // The result is written at index 0 inside the output scope.
	 pi.insertString(0, returnValue);
	 pi.leaveScope();
  }

  void terminateNotify(IPacketExtractor pe) {
	 pe.enterScope(SlaveIds.Method.terminate.InArg.Names);
	 pe.leaveScope();
	this.impl.terminate();
  }

  public void setLogger(IEventLogger eventLogger) {
    if (eventLogger == null) {
      // A null logger restores direct calls. Otherwise every handler call goes through a
      // LoggedSlave that delegates back to this object's own methods.
      this.impl = this;
    } else {
      LoggedSlave loggedSlave = new LoggedSlave(this, eventLogger);
      this.impl = loggedSlave;
    }
  }

  @Override
  public void deactivate() {
	m_Core.deactivate(this);
  }

  /**
   * impl starts as this, so handlers work before setLogger is ever called.
   */
  private ISlave impl = this;
  private int    m_ObjectID;
  private ICore  m_Core;
}
