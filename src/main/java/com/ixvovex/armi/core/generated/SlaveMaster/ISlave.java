package com.ixvovex.armi.core.generated.SlaveMaster;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

/**
 * Remote interface of a child process that its master tells to terminate.
 */
public interface ISlave
	extends IObject {
	@Override
	public void heartbeat()
		throws com.ixvovex.armi.TimeOutException, com.ixvovex.armi.UserException;
	public String getVersion()
		throws com.ixvovex.armi.TimeOutException, com.ixvovex.armi.UserException;
	public void terminate()
		;

	/**
	 * Builds SlaveStub proxies; both factory methods return null for a null remote object.
	 */
	public static class Factory
		implements IRemoteObjectFactory {
		@Override
  		public ISlave createInstance(IRemoteObject ro) {
  			if( ro == null)
  				return null;

      		return new SlaveStub( ro);
  		}

  		/**
  		 * Asks the remote side for its version and returns the stub only on an exact match.
  		 */
  		public ISlave create(IRemoteObject ro)
    		throws VersionMismatchException {
      		if( ro == null)
        		return null;

      		SlaveStub result = new SlaveStub( ro);
      		try {
        		if( result.getVersion().equals( generatedVersion())) {
          			return result;
        		}
      		}
      		catch( UserException e) {
        		throw new VersionMismatchException( "ISlave: unable to determine version", e);
      		}
      		catch( TimeOutException e) {
        		throw new VersionMismatchException( "ISlave: unable to determine version", e);
      		}

      		throw new VersionMismatchException( "ISlave: version mismatch");
    	}

    	public String generatedVersion() {
      		return "bf32435467829789d1752ca354bab6815f201f74";
    	}

    	private static Factory instance = null;

    	public static synchronized Factory getInstance() {
      		if( instance == null) {
        		instance = new Factory();
      		}

      		return instance;
    	}
	}
}
