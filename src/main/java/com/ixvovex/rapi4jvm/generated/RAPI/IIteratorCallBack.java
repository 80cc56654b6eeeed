/*
 * Declares the callback interface that receives iterator data blocks, with one method per value
 * type (double, int, boolean, String), and a factory that wraps an IRemoteObject in an
 * IteratorCallBackStub. Each data method pairs an int element-id array with a values array of its
 * own type and carries requestNr, blockNrInRun and a Status; none of them declares a remote
 * exception. IteratorCallBackIds numbers these same method names for the skeleton side.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

public interface IIteratorCallBack extends IObject {
	public void heartbeat() throws TimeOutException,UserException;
	public String getVersion() throws TimeOutException,UserException;
	public void onDoubleData(int requestNr, int blockNrInRun, int dat_elementIDs[], double dat_values[], Status status);
	public void onIntData(int requestNr, int blockNrInRun, int dat_elementIDs[], int dat_values[], Status status);
	public void onBoolData(int requestNr, int blockNrInRun, int dat_elementIDs[], boolean dat_values[], Status status);
	public void onStringData(int requestNr, int blockNrInRun, int dat_elementIDs[], String dat_values[], Status status);
	public static class Factory implements IRemoteObjectFactory {
		private static Factory instance = null;
		public IIteratorCallBack createInstance(IRemoteObject ro) {
			if (ro == null)
				return null;
			return new IteratorCallBackStub(ro);
		}
		/**
		 * Unlike createInstance, this makes a remote getVersion call before returning, so a
		 * TimeOutException or UserException from that call is rethrown as
		 * VersionMismatchException.
		 */
		public IIteratorCallBack create(IRemoteObject ro) throws VersionMismatchException {
			if (ro == null)
				return null;
			IteratorCallBackStub stub = new IteratorCallBackStub(ro);
			try {
				if (stub.getVersion().equals(generatedVersion()))
					return stub;
			} catch (UserException ex) {
				throw new VersionMismatchException("IIteratorCallBack: unable to determine version", ex);
			} catch (com.ixvovex.armi.TimeOutException ex) {
				throw new VersionMismatchException("IIteratorCallBack: unable to determine version", ex);
			}
			throw new VersionMismatchException("IIteratorCallBack: version mismatch");
		}
		public String generatedVersion() {
			return "66de61c7ba200953161ef13e4cbf9eb4a1b587f0";
		}
		public static Factory getInstance() {
			if (instance == null)
				instance = new Factory();
			return instance;
		}
	}
} // END - interface: IIteratorCallBack
