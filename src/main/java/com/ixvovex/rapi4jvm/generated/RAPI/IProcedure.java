/*
 * Declares a remote procedure handle and a factory that builds ProcedureStub proxies.
 * initProcedure hands over an IProcedureCallBack and returns an int. getArgument returns an IData
 * and fills type and name holders. run, cancelRun and close are void calls that declare no remote
 * exceptions. IProcedureCallBack's two methods take a requestNr, like run does.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

public interface IProcedure extends IObject {
	public void heartbeat() throws TimeOutException,UserException;
	public String getVersion() throws TimeOutException,UserException;
	public int initProcedure(IProcedureCallBack callBack, Status status) throws TimeOutException,UserException;
	/**
	 * The argument's type and name come back through the two AtomicReference holders, which the
	 * caller supplies and reads after the call returns.
	 */
	public IData getArgument(int n, java.util.concurrent.atomic.AtomicReference<Integer> ref_type, java.util.concurrent.atomic.AtomicReference<String> ref_name, Status status) throws TimeOutException,UserException;
	public void run(int requestNr, String dat_arguments[]);
	public void cancelRun();
	public void close();
	public static class Factory implements IRemoteObjectFactory {
		private static Factory instance = null;
		public IProcedure createInstance(IRemoteObject ro) {
			if (ro == null)
				return null;
			return new ProcedureStub(ro);
		}
		public IProcedure create(IRemoteObject ro) throws VersionMismatchException {
			if (ro == null)
				return null;
			ProcedureStub stub = new ProcedureStub(ro);
			try {
				// A version that does not match falls through the try block to the final throw.
				if (stub.getVersion().equals(generatedVersion()))
					return stub;
			} catch (UserException ex) {
				throw new VersionMismatchException("IProcedure: unable to determine version", ex);
			} catch (com.ixvovex.armi.TimeOutException ex) {
				throw new VersionMismatchException("IProcedure: unable to determine version", ex);
			}
			throw new VersionMismatchException("IProcedure: version mismatch");
		}
		public String generatedVersion() {
			return "df961b9e39484bb4c087f21751f90146dc6e98d8";
		}
		public static Factory getInstance() {
			if (instance == null)
				instance = new Factory();
			return instance;
		}
	}
} // END - interface: IProcedure
