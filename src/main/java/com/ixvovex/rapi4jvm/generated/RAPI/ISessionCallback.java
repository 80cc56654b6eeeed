/*
 * Declares the callback interface that IServer.createSession takes, and a factory that wraps an
 * IRemoteObject in a SessionCallbackStub. onStatusMessage takes only a Status and declares no
 * exceptions, whereas serverShutdown declares TimeOutException and UserException like heartbeat
 * and getVersion do.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

public interface ISessionCallback extends IObject {
	public void heartbeat() throws TimeOutException,UserException;
	public String getVersion() throws TimeOutException,UserException;
	public void onStatusMessage(Status status);
	public void serverShutdown() throws TimeOutException,UserException;
	public static class Factory implements IRemoteObjectFactory {
		private static Factory instance = null;
		public ISessionCallback createInstance(IRemoteObject ro) {
			if (ro == null)
				return null;
			return new SessionCallbackStub(ro);
		}
		/**
		 * The version check here calls getVersion across the connection, so it costs a round trip;
		 * createInstance skips that call and does no compatibility check.
		 */
		public ISessionCallback create(IRemoteObject ro) throws VersionMismatchException {
			if (ro == null)
				return null;
			SessionCallbackStub stub = new SessionCallbackStub(ro);
			try {
				if (stub.getVersion().equals(generatedVersion()))
					return stub;
			} catch (UserException ex) {
				throw new VersionMismatchException("ISessionCallback: unable to determine version", ex);
			} catch (com.ixvovex.armi.TimeOutException ex) {
				throw new VersionMismatchException("ISessionCallback: unable to determine version", ex);
			}
			throw new VersionMismatchException("ISessionCallback: version mismatch");
		}
		/**
		 * create compares the remote getVersion result against this exact string with equals.
		 */
		public String generatedVersion() {
			return "6f3da30f61c3b400a117fa576ba487a6eb77b938";
		}
		public static Factory getInstance() {
			if (instance == null)
				instance = new Factory();
			return instance;
		}
	}
} // END - interface: ISessionCallback
