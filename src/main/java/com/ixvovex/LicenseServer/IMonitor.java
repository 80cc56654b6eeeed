/*
 * Declares the calls a client can make on a remote monitor object (heartbeat, version, server
 * statistics, counter reset, startup time and recent log messages). It also provides a Factory
 * that wraps a remote object reference in a MonitorStub. createInstance wraps the reference
 * without any check. create also asks the stub for its version and returns it only when that
 * string equals generatedVersion(). A null reference yields null from both factory methods.
 */
package com.ixvovex.LicenseServer;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;

public interface IMonitor
	extends IObject {
	@Override
	public void heartbeat()
		throws com.ixvovex.armi.TimeOutException, com.ixvovex.armi.UserException;
    public String getVersion()
        throws com.ixvovex.armi.TimeOutException, com.ixvovex.armi.UserException;
    public ServerStatistics GetServerStatistics(boolean getLicenses,boolean getProfiles,boolean getClients,boolean getHistory)
		throws com.ixvovex.armi.TimeOutException, com.ixvovex.armi.UserException;
    /**
     * Unlike the other calls, ResetCounters declares no checked exceptions, so wrappers such as
     * LoggedMonitor catch only runtime exceptions around it.
     */
    public void ResetCounters()
		;
    public String GetStartupTime()
		throws com.ixvovex.armi.TimeOutException, com.ixvovex.armi.UserException;
    public java.util.List<LogMessage> GetLastMessages(int numMessages,int notOlderThan)
		throws com.ixvovex.armi.TimeOutException, com.ixvovex.armi.UserException;
  
	
	
	public static class Factory
		implements IRemoteObjectFactory {
		@Override
  		public IMonitor createInstance(IRemoteObject ro) {
  			if( ro == null)
  				return null;
  			
      		return new com.ixvovex.LicenseServer.MonitorStub( ro);
  		}
  		
  		/**
  		 * Makes a remote getVersion call through the new stub, so this can block or fail. A
  		 * UserException or TimeOutException from that call, and also a version string that
  		 * differs, all surface as VersionMismatchException.
  		 */
  		public IMonitor create(IRemoteObject ro)
    		throws VersionMismatchException {
      		if( ro == null)
        		return null;
		    
      		com.ixvovex.LicenseServer.MonitorStub result = new com.ixvovex.LicenseServer.MonitorStub( ro);
      		try {
        		if( result.getVersion().equals( generatedVersion())) {
          			return result;
        		}
      		}
      		catch( UserException e) {
        		throw new VersionMismatchException( "IMonitor: unable to determine version", e);
      		}
      		catch( TimeOutException e) {
        		throw new VersionMismatchException( "IMonitor: unable to determine version", e);
      		}
      		
      		throw new VersionMismatchException( "IMonitor: version mismatch");
    	}
    
    	public String generatedVersion() {
      		return "1bd6d01c8d6651af612df1e88106f400297d24ff";
    	}
    
    	private static Factory instance = null;
    
    	/**
    	 * Creates the single Factory lazily on the first call and returns that same instance
    	 * afterwards.
    	 */
    	public static Factory getInstance() {
      		if( instance == null) {
        		instance = new Factory();
      		}
      		
      		return instance;
    	}
	}	
}
