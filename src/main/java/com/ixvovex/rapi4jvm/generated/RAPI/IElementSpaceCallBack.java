/*
 * Declares the callback side of the element-space exchange, the interface that
 * ISession.getElementSpace takes as a parameter, plus a factory that turns an IRemoteObject into
 * an ElementSpaceCallBackStub. Both callbacks return void, declare no remote exceptions and
 * receive a Status alongside their data.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

public interface IElementSpaceCallBack extends IObject {
	public void heartbeat() throws TimeOutException,UserException;
	public String getVersion() throws TimeOutException,UserException;
	public void onElementNames(int requestNr, int fromElement, int noElements, String dat_names[], Status status);
	public void newElementNumbers(int requestNr, int dat_newElementNos[], Status status);
	public static class Factory implements IRemoteObjectFactory {
		private static Factory instance = null;
		public IElementSpaceCallBack createInstance(IRemoteObject ro) {
			if (ro == null)
				return null;
			return new ElementSpaceCallBackStub(ro);
		}
		/**
		 * Costs one remote getVersion round trip. A UserException or TimeOutException from that
		 * call becomes a VersionMismatchException that keeps the cause, and a version string that
		 * differs throws one without a cause.
		 */
		public IElementSpaceCallBack create(IRemoteObject ro) throws VersionMismatchException {
			if (ro == null)
				return null;
			ElementSpaceCallBackStub stub = new ElementSpaceCallBackStub(ro);
			try {
				if (stub.getVersion().equals(generatedVersion()))
					return stub;
			} catch (UserException ex) {
				throw new VersionMismatchException("IElementSpaceCallBack: unable to determine version", ex);
			} catch (com.ixvovex.armi.TimeOutException ex) {
				throw new VersionMismatchException("IElementSpaceCallBack: unable to determine version", ex);
			}
			throw new VersionMismatchException("IElementSpaceCallBack: version mismatch");
		}
		public String generatedVersion() {
			return "5fb9c88039677b45444692925780d8eb477e381b";
		}
		/**
		 * Creates the shared factory lazily on the first call and returns that instance on later
		 * calls.
		 */
		public static Factory getInstance() {
			if (instance == null)
				instance = new Factory();
			return instance;
		}
	}
} // END - interface: IElementSpaceCallBack
