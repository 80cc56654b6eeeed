/*
 * Declares the remote element-space operations and a factory that wraps an IRemoteObject in an
 * ElementSpaceStub. The factory offers two paths: createInstance wraps the object with no checks,
 * while create first asks the remote side for its version and returns the stub only when that
 * string equals generatedVersion().
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

public interface IElementSpace extends IObject {
	public void heartbeat() throws TimeOutException,UserException;
	public String getVersion() throws TimeOutException,UserException;
	/**
	 * Returns void and declares no remote exceptions; its requestNr matches the first parameter
	 * that each IElementSpaceCallBack method carries.
	 */
	public void getLabels(int requestNr);
	public void sendNewLabels(int requestNr, String dat_newLabels[]);
	public static class Factory implements IRemoteObjectFactory {
		/**
		 * Null until getInstance first runs, then holds the one Factory it made.
		 */
		private static Factory instance = null;
		public IElementSpace createInstance(IRemoteObject ro) {
			if (ro == null)
				return null;
			return new ElementSpaceStub(ro);
		}
		public IElementSpace create(IRemoteObject ro) throws VersionMismatchException {
			if (ro == null)
				return null;
			ElementSpaceStub stub = new ElementSpaceStub(ro);
			try {
				if (stub.getVersion().equals(generatedVersion()))
					return stub;
			} catch (UserException ex) {
				throw new VersionMismatchException("IElementSpace: unable to determine version", ex);
			} catch (com.ixvovex.armi.TimeOutException ex) {
				throw new VersionMismatchException("IElementSpace: unable to determine version", ex);
			}
			throw new VersionMismatchException("IElementSpace: version mismatch");
		}
		public String generatedVersion() {
			return "a3c71aeb3ba6f8fc81b3e66454d8340aef18ec0d";
		}
		public static Factory getInstance() {
			if (instance == null)
				instance = new Factory();
			return instance;
		}
	}
} // END - interface: IElementSpace
