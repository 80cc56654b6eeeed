/*
 * Presents a named remote slave as a local ISlave by resolving it lazily through the provider and
 * caching the resulting stub. Every call goes through retrieveStub. heartbeat and getVersion retry
 * once on a fresh stub after a connection failure or timeout. The identity queries and terminate
 * swallow failures and return defaults instead. The cached stub is the only mutable state, and it
 * is read and written only inside the synchronized retrieveStub.
 */
package com.ixvovex.armi.core.generated.SlaveMaster;

import com.ixvovex.armi.ConnectionException;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectProvider;
import com.ixvovex.armi.InvalidUseException;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

public class SlaveSingleton implements ISlave {

	public SlaveSingleton(final String name, final IRemoteObjectProvider provider) {
		this.name            = name;
		this.provider     = provider;
	}

	public ISlave retrieveStub() throws InvalidUseException, TimeOutException {
		return retrieveStub(false);
	}

	public ISlave resetRetrieveStub() throws InvalidUseException, TimeOutException {
		return retrieveStub(true);
	}

	/**
	 * With bReset the cached stub is cleared first, so if retrieve or create throws, the next call
	 * tries to resolve again rather than reusing the old stub.
	 */
	private synchronized ISlave retrieveStub(boolean bReset) throws InvalidUseException, TimeOutException {
		if (this.stub == null || bReset) {
			this.stub = null;
			IRemoteObject ro = this.provider.retrieve(this.name);
			this.stub = ISlave.Factory.getInstance().create(ro);
		}
		return this.stub;
	}

	@Override
	public int getLocalObjectId() {
		try {
			return retrieveStub().getLocalObjectId();
		} catch (Exception ex) {
			return 0;
		}
	}

	@Override
	public boolean refersToSameObject(IObject otherObject) {
		try {
			return retrieveStub().refersToSameObject(otherObject);
		} catch (Exception ex) {
			return false;
		}
	}
	@Override
	public void heartbeat() throws UserException, TimeOutException {
		try {
			retrieveStub().heartbeat();
      } catch (ConnectionException ex) {
		// The retry runs outside the try, so a second failure propagates to the caller; a
		// UserException from the first attempt is not retried.
		resetRetrieveStub().heartbeat();
      } catch (TimeOutException ex) {
		resetRetrieveStub().heartbeat();
      }
	}
	@Override
	public java.lang.String getVersion() throws UserException, TimeOutException {
		try {
			return retrieveStub().getVersion();
      } catch (ConnectionException ex) {
		return resetRetrieveStub().getVersion();
      } catch (TimeOutException ex) {
		return resetRetrieveStub().getVersion();
      }
	}
	@Override
	public void terminate() {
		// Any failure is ignored, so terminate never throws.
		try {
			retrieveStub().terminate();
      } catch (Exception e) {
      }
	}

	private final String               name;
	private final IRemoteObjectProvider provider;
	private       ISlave               stub;
}
