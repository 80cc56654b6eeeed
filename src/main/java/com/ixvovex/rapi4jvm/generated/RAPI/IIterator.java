/*
 * Declares the remote iterator operations and a factory that produces IteratorStub proxies for an
 * IRemoteObject. Only reset, heartbeat and getVersion declare TimeOutException and UserException;
 * requestNextBlock, requestSearchBlocks and close return void and declare no exceptions.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

public interface IIterator extends IObject {
	public void heartbeat() throws TimeOutException,UserException;
	public String getVersion() throws TimeOutException,UserException;
	/**
	 * ref_tupleCount is an AtomicReference, so the implementation can set the count for the caller
	 * to read after the call, while the method itself returns void.
	 */
	public void reset(int requestNr, java.util.concurrent.atomic.AtomicReference<Integer> ref_tupleCount, Status status) throws TimeOutException,UserException;
	public void requestNextBlock(int requestNr);
	/**
	 * len_blockNrs is passed as its own argument next to dat_blockNrs rather than being taken from
	 * the array's length.
	 */
	public void requestSearchBlocks(int requestNr, int len_blockNrs, int dat_blockNrs[]);
	public void close();
	public static class Factory implements IRemoteObjectFactory {
		private static Factory instance = null;
		public IIterator createInstance(IRemoteObject ro) {
			// A null remote object yields null instead of a stub.
			if (ro == null)
				return null;
			return new IteratorStub(ro);
		}
		public IIterator create(IRemoteObject ro) throws VersionMismatchException {
			if (ro == null)
				return null;
			IteratorStub stub = new IteratorStub(ro);
			try {
				if (stub.getVersion().equals(generatedVersion()))
					return stub;
			} catch (UserException ex) {
				throw new VersionMismatchException("IIterator: unable to determine version", ex);
			} catch (com.ixvovex.armi.TimeOutException ex) {
				throw new VersionMismatchException("IIterator: unable to determine version", ex);
			}
			throw new VersionMismatchException("IIterator: version mismatch");
		}
		public String generatedVersion() {
			return "f064cb62215db4cc06d1c31642b0b559f56eb221";
		}
		public static Factory getInstance() {
			if (instance == null)
				instance = new Factory();
			return instance;
		}
	}
} // END - interface: IIterator
