/*
 * Serves as the receiving-side dispatch base for IDataCallBack. Each *Invoke or *Notify method
 * enters the method's in-argument scope on the extractor, reads the arguments in id order, leaves
 * the scope and calls the matching interface method. Invoke methods then write the result into the
 * inserter's out-argument scope; notify methods get no inserter and send nothing back.
 * setLocalObjectId stores the object id and core, and a zero id means none has been assigned. By
 * default heartbeat does nothing and getVersion returns a fixed string.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

public abstract class DataCallBackSkeleton implements
    com.ixvovex.armi.ISkeletonObject,

    IDataCallBack {
  public com.ixvovex.armi.MethodInfo getMethodInfo(String methodName) { return DataCallBackIds.getMethodInfo(
      methodName); }

  /**
   * Indexes Methods directly with methodId, so an id outside the array throws.
   */
  public com.ixvovex.armi.MethodInfo getMethodInfo(int methodId) { return DataCallBackIds.Methods[methodId]; }

  /**
   * The in-argument scope is entered and left even though heartbeat takes no arguments, and the
   * reply is an empty out-argument scope.
   */
  void heartbeatInvoke(com.ixvovex.armi.IPacketExtractor pe,
      com.ixvovex.armi.IPacketInserter pi) throws com.ixvovex.armi.UserException,
      com.ixvovex.armi.TimeOutException {
    pe.enterScope(DataCallBackIds.Method.heartbeat.InArg.Names);
    pe.leaveScope();
    heartbeat();
    pi.enterScope(DataCallBackIds.Method.heartbeat.OutArg.Names);
    pi.leaveScope();
  }

  void getVersionInvoke(com.ixvovex.armi.IPacketExtractor pe,
      com.ixvovex.armi.IPacketInserter pi) throws com.ixvovex.armi.UserException,
      com.ixvovex.armi.TimeOutException {
    pe.enterScope(DataCallBackIds.Method.getVersion.InArg.Names);
    pe.leaveScope();
    String returnValue = getVersion();
    pi.enterScope(DataCallBackIds.Method.getVersion.OutArg.Names);
    pi.insertString(DataCallBackIds.Method.getVersion.OutArg.ID.returnValue,
        returnValue);
    pi.leaveScope();
  }

  void flushCompleteNotify(com.ixvovex.armi.IPacketExtractor pe) {
    // These defaults are replaced by what is extracted; requestNr is read before status.
    int requestNr = 0;
    Status status = new Status();
    pe.enterScope(DataCallBackIds.Method.flushComplete.InArg.Names);
    requestNr =
        pe.extractInt(DataCallBackIds.Method.flushComplete.InArg.ID.requestNr,
            null);
    status =
        pe
            .extractRecord(
                DataCallBackIds.Method.flushComplete.InArg.ID.status, null,
                Status.class);
    pe.leaveScope();
    flushComplete(requestNr, status);
  }

  /**
   * Reads requestNr, offset, the elements int sequence and status in that order, then passes all
   * four to onData.
   */
  void onDataNotify(com.ixvovex.armi.IPacketExtractor pe) {
    int requestNr = 0;
    int offset = 0;
    int[] elements = new int[0];
    Status status = new Status();
    pe.enterScope(DataCallBackIds.Method.onData.InArg.Names);
    requestNr =
        pe.extractInt(DataCallBackIds.Method.onData.InArg.ID.requestNr, null);
    offset =
        pe.extractInt(DataCallBackIds.Method.onData.InArg.ID.offset, null);
    elements =
        pe.extractIntSequence(DataCallBackIds.Method.onData.InArg.ID.elements,
            null);
    status =
        pe.extractRecord(DataCallBackIds.Method.onData.InArg.ID.status, null,
            Status.class);
    pe.leaveScope();
    onData(requestNr, offset, elements, status);
  }

  private int m_ObjectID = 0;

  /**
   * Uses m_Core, which stays null until setLocalObjectId is called.
   */
  public void deactivate() {
    m_Core.deactivate(this);
  }

  private com.ixvovex.armi.ICore m_Core = null;

  public com.ixvovex.armi.ICore getCore() { return m_Core; }

  public int getLocalObjectId() { return m_ObjectID; }

  public boolean refersToSameObject(com.ixvovex.armi.IObject skeletonObject) { return this == skeletonObject; }

  /**
   * Zero is the value before setLocalObjectId runs, so it counts as no id.
   */
  public boolean hasValidObjectID() { return 0 != m_ObjectID; }

  public void setLocalObjectId(int objId, com.ixvovex.armi.ICore core) {
    m_ObjectID = objId;
    m_Core = core;
  }

  public void heartbeat() throws com.ixvovex.armi.TimeOutException,
      com.ixvovex.armi.UserException {
  }

  /**
   * Returns a fixed version string.
   */
  public String getVersion() throws com.ixvovex.armi.TimeOutException,
      com.ixvovex.armi.UserException { return "e495be9edd7bcd89023cc49dcc2c659b1a9426be"; }
}
