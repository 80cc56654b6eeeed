package com.ixvovex.armi.core.generated.HelloWorld;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

/**
 * Remote interface of the server of the HelloWorld sample: hello answers, yell calls the client back.
 */
public interface IHelloServer
	extends IObject {
	@Override
	public void heartbeat()
		throws com.ixvovex.armi.TimeOutException, com.ixvovex.armi.UserException;
	public String getVersion()
		throws com.ixvovex.armi.TimeOutException, com.ixvovex.armi.UserException;
	public String hello(String name)
		throws com.ixvovex.armi.TimeOutException, com.ixvovex.armi.UserException;
	public void yell(String name,IHelloClient client)
		;

	/**
	 * Builds HelloServerStub proxies; both factory methods return null for a null remote object.
	 */
	public static class Factory
		implements IRemoteObjectFactory {
		@Override
  		public IHelloServer createInstance(IRemoteObject ro) {
  			if( ro == null)
  				return null;

      		return new HelloServerStub( ro);
  		}

  		/**
  		 * Asks the remote side for its version and returns the stub only on an exact match.
  		 */
  		public IHelloServer create(IRemoteObject ro)
    		throws VersionMismatchException {
      		if( ro == null)
        		return null;

      		HelloServerStub result = new HelloServerStub( ro);
      		try {
        		if( result.getVersion().equals( generatedVersion())) {
          			return result;
        		}
      		}
      		catch( UserException e) {
        		throw new VersionMismatchException( "IHelloServer: unable to determine version", e);
      		}
      		catch( TimeOutException e) {
        		throw new VersionMismatchException( "IHelloServer: unable to determine version", e);
      		}

      		throw new VersionMismatchException( "IHelloServer: version mismatch");
    	}

    	public String generatedVersion() {
      		return "b9981c811ffabd6530bff1031f0ff6e955aa120e";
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
