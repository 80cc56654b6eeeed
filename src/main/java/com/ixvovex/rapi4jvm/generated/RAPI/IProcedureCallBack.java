/*
 * Declares the callback interface for procedure runs and a factory that yields
 * ProcedureCallBackStub proxies. It has one method for a finished run, which carries an int
 * returnValue and a Status, and one for a cancelled run, which carries only the requestNr.
 * IProcedure.initProcedure accepts an instance of this interface.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

public interface IProcedureCallBack extends IObject {
	public void heartbeat() throws TimeOutException,UserException;
	public String getVersion() throws TimeOutException,UserException;
	public void onProcedureFinished(int requestNr, int returnValue, Status status);
	public void onProcedureCancelled(int requestNr);
	public static class Factory implements IRemoteObjectFactory {
		private static Factory instance = null;
		public IProcedureCallBack createInstance(IRemoteObject ro) {
			if (ro == null)
				return null;
			return new ProcedureCallBackStub(ro);
		}
		/**
		 * Returns null for a null remote object. Otherwise it returns a stub only after the remote
		 * version string equals generatedVersion(), and in every other case it throws
		 * VersionMismatchException.
		 */
		public IProcedureCallBack create(IRemoteObject ro) throws VersionMismatchException {
			if (ro == null)
				return null;
			ProcedureCallBackStub stub = new ProcedureCallBackStub(ro);
			try {
				if (stub.getVersion().equals(generatedVersion()))
					return stub;
			} catch (UserException ex) {
				throw new VersionMismatchException("IProcedureCallBack: unable to determine version", ex);
			} catch (com.ixvovex.armi.TimeOutException ex) {
				throw new VersionMismatchException("IProcedureCallBack: unable to determine version", ex);
			}
			throw new VersionMismatchException("IProcedureCallBack: version mismatch");
		}
		public String generatedVersion() {
			return "43976182e559804098fac6c9b5456e7c26b9ad5e";
		}
		public static Factory getInstance() {
			if (instance == null)
				instance = new Factory();
			return instance;
		}
	}
} // END - interface: IProcedureCallBack
