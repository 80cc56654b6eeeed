/*
 * Declares the remote server entry point, whose one domain method, createSession, takes a session
 * id and an ISessionCallback and returns an ISession, together with a factory that wraps an
 * IRemoteObject in a ServerStub.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

public interface IServer extends IObject {
	public void heartbeat() throws TimeOutException,UserException;
	public String getVersion() throws TimeOutException,UserException;
	public ISession createSession(String sessionId, ISessionCallback callback, Status status) throws TimeOutException,UserException;
	public static class Factory implements IRemoteObjectFactory {
		private static Factory instance = null;
		public IServer createInstance(IRemoteObject ro) {
			if (ro == null)
				return null;
			return new ServerStub(ro);
		}
		/**
		 * Checks compatibility by calling getVersion on the new stub and comparing the result with
		 * generatedVersion() using equals. Only a match returns the stub; a failed lookup or a
		 * different string ends in VersionMismatchException.
		 */
		public IServer create(IRemoteObject ro) throws VersionMismatchException {
			if (ro == null)
				return null;
			ServerStub stub = new ServerStub(ro);
			try {
				if (stub.getVersion().equals(generatedVersion()))
					return stub;
			} catch (UserException ex) {
				throw new VersionMismatchException("IServer: unable to determine version", ex);
			} catch (com.ixvovex.armi.TimeOutException ex) {
				throw new VersionMismatchException("IServer: unable to determine version", ex);
			}
			throw new VersionMismatchException("IServer: version mismatch");
		}
		public String generatedVersion() {
			return "f0f0e164b7f345f06af6264ff4b1d00873d189d8";
		}
		public static Factory getInstance() {
			// The instance is made on demand rather than when the class loads.
			if (instance == null)
				instance = new Factory();
			return instance;
		}
	}
} // END - interface: IServer
