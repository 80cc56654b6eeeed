/*
 * Declares a remote session and its factory, which builds SessionStub proxies for an
 * IRemoteObject. The session opens a project from a URL with SessionOptions, hands out IData,
 * IProcedure and IElementSpace handles, fills a DataChange list, and closes its data or itself.
 * Each of these takes a Status and declares TimeOutException and UserException. getElementSpace is
 * where an IElementSpaceCallBack is passed in.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

import java.util.List;

public interface ISession extends IObject {
	public void heartbeat() throws TimeOutException,UserException;
	public String getVersion() throws TimeOutException,UserException;
	public void openProject(String urlIxvovexProject, SessionOptions options, Status status) throws TimeOutException,UserException;
	/**
	 * ref_dataName and ref_defaultDefinition are AtomicReference holders, so each can carry a
	 * value into the call and also hold a value the implementation sets.
	 */
	public IData getData(java.util.concurrent.atomic.AtomicReference<String> ref_dataName, java.util.concurrent.atomic.AtomicReference<Integer> ref_defaultDefinition, Status status) throws TimeOutException,UserException;
	public IProcedure getProcedure(java.util.concurrent.atomic.AtomicReference<String> ref_procedureName, Status status) throws TimeOutException,UserException;
	public IElementSpace getElementSpace(String rootNodeId, IElementSpaceCallBack callBack, Status status) throws TimeOutException,UserException;
	/**
	 * The caller supplies list_dataChanges and ref_elapsedTime, whose String[] the implementation
	 * can set; the method itself returns nothing.
	 */
	public void getChanged(List<DataChange> list_dataChanges, java.util.concurrent.atomic.AtomicReference<String[]> ref_elapsedTime, Status status) throws TimeOutException,UserException;
	public void closeAllData(Status status) throws TimeOutException,UserException;
	public void close(Status status) throws TimeOutException,UserException;
	public static class Factory implements IRemoteObjectFactory {
		private static Factory instance = null;
		public ISession createInstance(IRemoteObject ro) {
			if (ro == null)
				return null;
			return new SessionStub(ro);
		}
		/**
		 * A null input yields null before any stub is built.
		 */
		public ISession create(IRemoteObject ro) throws VersionMismatchException {
			if (ro == null)
				return null;
			SessionStub stub = new SessionStub(ro);
			try {
				if (stub.getVersion().equals(generatedVersion()))
					return stub;
			} catch (UserException ex) {
				throw new VersionMismatchException("ISession: unable to determine version", ex);
			} catch (com.ixvovex.armi.TimeOutException ex) {
				throw new VersionMismatchException("ISession: unable to determine version", ex);
			}
			throw new VersionMismatchException("ISession: version mismatch");
		}
		public String generatedVersion() {
			return "fbebc0e174d757a7a19dbf568b9978950598cf2e";
		}
		public static Factory getInstance() {
			if (instance == null)
				instance = new Factory();
			return instance;
		}
	}
} // END - interface: ISession
