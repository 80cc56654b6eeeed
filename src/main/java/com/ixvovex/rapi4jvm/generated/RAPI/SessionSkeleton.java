/*
 * Server-side base for the Session interface. A MethodInfo from SessionIds calls one of the
 * package-private *Invoke methods here. Each one opens the InArg scope, reads the arguments by
 * position into fresh locals, closes the scope and calls the ISession operation, which a subclass
 * supplies except for heartbeat and getVersion. It then opens the OutArg scope and writes back the
 * in/out arguments and any return value. The object id and core stored by setLocalObjectId back
 * getLocalObjectId, getCore and deactivate, and an id of 0 counts as unassigned.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.MethodInfo;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

public abstract class SessionSkeleton implements ISkeletonObject, ISession
  {
      /**
       * Delegates to the shared name map, so an unknown name yields null.
       */
      @Override
      public MethodInfo getMethodInfo( String methodName )
      {
        return SessionIds.getMethodInfo( methodName );
      }
	  /**
	   * Indexes SessionIds.Methods directly, so an id outside 0 to 8 throws
	   * ArrayIndexOutOfBoundsException.
	   */
	  @Override
	  public MethodInfo getMethodInfo( int methodId )
	  {
	      return SessionIds.Methods[methodId];
	  }
      /**
       * Even with no arguments, each side's scope is entered and left around the call, the same
       * sequence every other *Invoke method follows.
       */
      void heartbeatInvoke( IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
      {
        pe.enterScope( SessionIds.Method.heartbeat.InArg.Names ); pe.leaveScope();
        heartbeat();
        pi.enterScope( SessionIds.Method.heartbeat.OutArg.Names ); pi.leaveScope();
      }
      void getVersionInvoke( IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
      {
        pe.enterScope( SessionIds.Method.getVersion.InArg.Names ); pe.leaveScope();
        String returnValue = getVersion();
        pi.enterScope( SessionIds.Method.getVersion.OutArg.Names ); pi.insertString( 0, returnValue ); pi.leaveScope();
      }
      void openProjectInvoke( IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
      {
        String projectName = new String();
        SessionOptions options = new SessionOptions();
        Status status = new Status();
        // projectName and options take the values that extract returns. status is passed in as the
        // target record and the return value is ignored, so the object written back after
        // openProject is the one the callee received.
        pe.enterScope( SessionIds.Method.openProject.InArg.Names ); projectName = pe.extractString( 0, null ); options = pe.extractRecord( /*pos*/1, null, SessionOptions.class ); pe.extractRecord( /*pos*/2, (status), Status.class ); pe.leaveScope();
        openProject( /*pos*/projectName, /*pos*/options, /*pos*/status );
        pi.enterScope( SessionIds.Method.openProject.OutArg.Names ); pi.insertRecord( 0, /*pos*/status ); pi.leaveScope();
      }
      void getDataInvoke( IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
      {
        // AtomicReference holders let the callee replace Name and type. The values read back with
        // get() after the call are the ones sent, so if getData sets Name to "x", reply position 0
        // carries "x".
        java.util.concurrent.atomic.AtomicReference<String> Name = new java.util.concurrent.atomic.AtomicReference<String>();
        java.util.concurrent.atomic.AtomicReference<Integer> type = new java.util.concurrent.atomic.AtomicReference<Integer>();
        Status status = new Status();
        pe.enterScope( SessionIds.Method.getData.InArg.Names ); pe.extractString( /*pos*/0, Name ); pe.extractInt( /*pos*/1, type ); pe.extractRecord( /*pos*/2, (status), Status.class ); pe.leaveScope();
        IData returnValue = getData( /*pos*/Name, /*pos*/type, /*pos*/status );
        // The returned IData is written as an object reference at position 3, after the three
        // echoed arguments.
        pi.enterScope( SessionIds.Method.getData.OutArg.Names ); pi.insertString( 0, /*pos*/Name.get() ); pi.insertInt( 1, /*pos*/type.get() ); pi.insertRecord( 2, /*pos*/status ); pi.insertObject( 3, /*pos*/returnValue ); pi.leaveScope();
      }
      void getProcedureInvoke( IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
      {
        java.util.concurrent.atomic.AtomicReference<String> Name = new java.util.concurrent.atomic.AtomicReference<String>();
        Status status = new Status();
        pe.enterScope( SessionIds.Method.getProcedure.InArg.Names ); pe.extractString( /*pos*/0, Name ); pe.extractRecord( /*pos*/1, (status), Status.class ); pe.leaveScope();
        IProcedure returnValue = getProcedure( /*pos*/Name, /*pos*/status );
        pi.enterScope( SessionIds.Method.getProcedure.OutArg.Names ); pi.insertString( 0, /*pos*/Name.get() ); pi.insertRecord( 1, /*pos*/status ); pi.insertObject( 2, /*pos*/returnValue ); pi.leaveScope();
      }
      void getElementSpaceInvoke( IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
      {
        String elementSpaceName = new String();
        IElementSpaceCallBack esCallBack = null;
        Status status = new Status();
        // The callback is decoded as an object through IElementSpaceCallBack.Factory, which gives
        // the callee a typed reference rather than a record copy.
        pe.enterScope( SessionIds.Method.getElementSpace.InArg.Names ); elementSpaceName = pe.extractString( 0, null ); esCallBack = (IElementSpaceCallBack)pe.extractObject( 1, null, IElementSpaceCallBack.Factory.getInstance() ); pe.extractRecord( /*pos*/2, (status), Status.class ); pe.leaveScope();
        IElementSpace returnValue = getElementSpace( /*pos*/elementSpaceName, /*pos*/esCallBack, /*pos*/status );
        pi.enterScope( SessionIds.Method.getElementSpace.OutArg.Names ); pi.insertRecord( 0, /*pos*/status ); pi.insertObject( 1, /*pos*/returnValue ); pi.leaveScope();
      }
      void getChangedInvoke( IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
      {
        // extractRecordSequence fills this list in place. The same list, possibly changed by
        // getChanged, is what insertRecordSequence sends back.
        java.util.List<DataChange> ChangedData = new java.util.ArrayList<DataChange>();
        java.util.concurrent.atomic.AtomicReference<String[]> ChangedElementSpaces = new java.util.concurrent.atomic.AtomicReference<String[]>();
        Status status = new Status();
        pe.enterScope( SessionIds.Method.getChanged.InArg.Names ); pe.extractRecordSequence( /*pos*/0, ChangedData, DataChange.class ); pe.extractStringSequence( /*pos*/1, ChangedElementSpaces ); pe.extractRecord( /*pos*/2, (status), Status.class ); pe.leaveScope();
        getChanged( /*pos*/ChangedData, /*pos*/ChangedElementSpaces, /*pos*/status );
        pi.enterScope( SessionIds.Method.getChanged.OutArg.Names ); pi.insertRecordSequence( 0, /*pos*/ChangedData ); pi.insertStringSequence( 1, /*pos*/ChangedElementSpaces.get() ); pi.insertRecord( 2, /*pos*/status ); pi.leaveScope();
      }
      void closeAllDataInvoke( IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
      {
        // Status is the only argument, read into this object and written back from it after
        // closeAllData.
        Status status = new Status();
        pe.enterScope( SessionIds.Method.closeAllData.InArg.Names ); pe.extractRecord( /*pos*/0, (status), Status.class ); pe.leaveScope();
        closeAllData( status );
        pi.enterScope( SessionIds.Method.closeAllData.OutArg.Names ); pi.insertRecord( 0, /*pos*/status ); pi.leaveScope();
      }
      void closeInvoke( IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
      {
        // Same in/out status handling as closeAllDataInvoke, around close.
        Status status = new Status();
        pe.enterScope( SessionIds.Method.close.InArg.Names ); pe.extractRecord( /*pos*/0, (status), Status.class ); pe.leaveScope();
        close( status );
        pi.enterScope( SessionIds.Method.close.OutArg.Names ); pi.insertRecord( 0, /*pos*/status ); pi.leaveScope();
      }

    /**
     * 0 means no id has been assigned yet; hasValidObjectID tests exactly this.
     */
    private int m_ObjectID=0;
    private com.ixvovex.armi.ICore m_Core = null;
    /**
     * Passes this skeleton to the core stored by setLocalObjectId.
     */
    @Override public void deactivate() { m_Core.deactivate(this); }
    @Override public com.ixvovex.armi.ICore getCore() { return m_Core; }
    @Override public int getLocalObjectId() { return m_ObjectID; }
    /**
     * Default heartbeat does nothing, so a heartbeat call only exchanges empty scopes.
     */
    @Override public void heartbeat() throws com.ixvovex.armi.TimeOutException, com.ixvovex.armi.UserException {}
    /**
     * Returns a fixed identifier string that a subclass may override.
     */
    @Override public String getVersion() throws com.ixvovex.armi.TimeOutException, com.ixvovex.armi.UserException { return "fbebc0e174d757a7a19dbf568b9978950598cf2e"; }
    /**
     * Compares by identity, so only this exact instance counts as the same object.
     */
    @Override public boolean refersToSameObject( com.ixvovex.armi.IObject skeletonObject ) { return (this==skeletonObject); }
    @Override public boolean hasValidObjectID() { return (m_ObjectID!=0); }
    /**
     * Sets the id and the core together, so getCore and getLocalObjectId always reflect the same
     * registration.
     */
    @Override public void setLocalObjectId( int objId, com.ixvovex.armi.ICore core ) { m_ObjectID = objId; m_Core=core; }
  }
