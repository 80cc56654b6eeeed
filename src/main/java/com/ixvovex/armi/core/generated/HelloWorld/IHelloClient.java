package com.ixvovex.armi.core.generated.HelloWorld;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

/**
 * Remote interface of the client of the HelloWorld sample, which the server calls back.
 */
public interface IHelloClient
	extends IObject {
	@Override
	public void heartbeat()
		throws com.ixvovex.armi.TimeOutException, com.ixvovex.armi.UserException;
	public String getVersion()
		throws com.ixvovex.armi.TimeOutException, com.ixvovex.armi.UserException;
	public void hello(String name)
		;

	/**
	 * Builds HelloClientStub proxies; both factory methods return null for a null remote object.
	 */
	public static class Factory
		implements IRemoteObjectFactory {
		@Override
  		public IHelloClient createInstance(IRemoteObject ro) {
  			if( ro == null)
  				return null;

      		return new HelloClientStub( ro);
  		}

  		/**
  		 * Asks the remote side for its version and returns the stub only on an exact match.
  		 */
  		public IHelloClient create(IRemoteObject ro)
    		throws VersionMismatchException {
      		if( ro == null)
        		return null;

      		HelloClientStub result = new HelloClientStub( ro);
      		try {
        		if( result.getVersion().equals( generatedVersion())) {
          			return result;
        		}
      		}
      		catch( UserException e) {
        		throw new VersionMismatchException( "IHelloClient: unable to determine version", e);
      		}
      		catch( TimeOutException e) {
        		throw new VersionMismatchException( "IHelloClient: unable to determine version", e);
      		}

      		throw new VersionMismatchException( "IHelloClient: version mismatch");
    	}

    	public String generatedVersion() {
      		return "c74c0707d9e3d61737ddc001f1266a0cfc6a544c";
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
