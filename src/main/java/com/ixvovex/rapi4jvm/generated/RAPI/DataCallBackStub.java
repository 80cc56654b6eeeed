/*
 * Acts as the calling-side proxy for IDataCallBack over an IRemoteObject. heartbeat and getVersion
 * create a request with a local completion handler, write their (empty) in-argument scope, run
 * execute and read the out-arguments in complete. flushComplete and onData create the request with
 * a null handler, run execute_async and catch TimeOutException, so their callers never see it.
 * Only code in the same package can construct a stub.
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

public class DataCallBackStub implements
    com.ixvovex.rapi4jvm.generated.RAPI.IDataCallBack {

  IRemoteObject remoteObject;

  public void heartbeat() throws com.ixvovex.armi.UserException,
      com.ixvovex.armi.TimeOutException {
    // The reply has no values, so complete only enters and leaves the out-argument scope.
    class Result extends BaseCompletionHandler {
      @Override
      public void complete(IPacketExtractor pe) {
        pe.enterScope(DataCallBackIds.Method.heartbeat.OutArg.Names);
        pe.leaveScope();
      }
    }
    Result r = new Result();
    IRemoteRequest rr =
        remoteObject.createRequest(DataCallBackIds.Method.Info.heartbeat, r);
    IPacketInserter pi = rr.getPacketInserter();
    pi.enterScope(DataCallBackIds.Method.heartbeat.InArg.Names);
    pi.leaveScope();
    rr.execute();
  }


  public String getVersion() throws UserException, TimeOutException
  {
    // The handler keeps the extracted string in a field so getVersion can return it after execute.
    class Result extends BaseCompletionHandler {
      String returnValue;

      @Override
      public void complete(IPacketExtractor pe) {
        pe.enterScope(DataCallBackIds.Method.getVersion.OutArg.Names);
        returnValue =
            pe
                .extractString(
                    DataCallBackIds.Method.getVersion.OutArg.ID.returnValue,
                    null);

        pe.leaveScope();
      }
    }
    Result r = new Result();
    IRemoteRequest rr =
        remoteObject.createRequest(DataCallBackIds.Method.Info.getVersion, r);
    IPacketInserter pi = rr.getPacketInserter();
    pi.enterScope(DataCallBackIds.Method.getVersion.InArg.Names);
    pi.leaveScope();
    rr.execute();
    // Returns the string that complete stored while the request ran.
    return r.returnValue;
  }

  /**
   * Uses no completion handler and runs asynchronously, so no reply is read. A TimeOutException is
   * caught and dropped.
   */
  public void flushComplete(int requestNr, Status status) {
    try {
      IRemoteRequest rr =
          remoteObject.createRequest(
              DataCallBackIds.Method.Info.flushComplete, null);
      IPacketInserter pi = rr.getPacketInserter();
      pi.enterScope(DataCallBackIds.Method.flushComplete.InArg.Names);
      pi.insertInt(DataCallBackIds.Method.flushComplete.InArg.ID.requestNr,
          requestNr);
      pi.insertRecord(DataCallBackIds.Method.flushComplete.InArg.ID.status,
          status);
      pi.leaveScope();
      rr.execute_async();
    } catch (TimeOutException e) {
    }
  }

  /**
   * Writes requestNr, offset, elements and status in the same order that the skeleton's
   * onDataNotify reads them.
   */
  public void onData(int requestNr, int offset, int[] elements, Status status)
  {
    try {
      IRemoteRequest rr =
          remoteObject.createRequest(DataCallBackIds.Method.Info.onData, null);
      IPacketInserter pi = rr.getPacketInserter();
      pi.enterScope(DataCallBackIds.Method.onData.InArg.Names);
      pi.insertInt(DataCallBackIds.Method.onData.InArg.ID.requestNr, requestNr);
      pi.insertInt(DataCallBackIds.Method.onData.InArg.ID.offset, offset);
      pi.insertIntSequence(DataCallBackIds.Method.onData.InArg.ID.elements,
          elements);
      pi.insertRecord(DataCallBackIds.Method.onData.InArg.ID.status, status);
      pi.leaveScope();
      rr.execute_async();
    } catch (TimeOutException e) {
    }
  }

  /* package */DataCallBackStub(IRemoteObject remoteObject) {
    this.remoteObject = remoteObject;
  }

  /**
   * Provide access to underlying remote object.
   * 
   * @return remote object
   */
  public IRemoteObject getRemoteObject() { return remoteObject; }

  /**
   * Return the object id of the remote object
   * 
   * @return Object id
   */
  public int getLocalObjectId() { return remoteObject.getLocalObjectId(); }

  /**
   * Two stubs count as the same when their remote objects refer to the same object. Any other
   * IObject type returns false through the caught ClassCastException.
   */
  public boolean refersToSameObject(IObject otherObject) {
    try {
      DataCallBackStub otherStub = (DataCallBackStub) otherObject;
      return remoteObject.refersToSame(otherStub.remoteObject);
    } catch (ClassCastException castException) {
      return false;
    }
  }
}
