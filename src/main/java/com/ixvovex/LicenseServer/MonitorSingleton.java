/*
 * Wraps a remote IMonitor that is looked up by name through an IRemoteObjectProvider, fetching the
 * stub lazily and caching it in a field. Every forwarding method calls retrieveStub first, so
 * callers need no setup beyond construction. When a call fails with ConnectionException, most
 * methods clear the cached stub, fetch a fresh one and retry once, letting a second failure
 * propagate. getLocalObjectId, refersToSameObject and ResetCounters instead swallow any exception
 * and return 0, false or nothing.
 */
package com.ixvovex.LicenseServer;

import com.ixvovex.armi.ConnectionException;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectProvider;
import com.ixvovex.armi.InvalidUseException;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

import java.util.List;

public class MonitorSingleton implements IMonitor {

    private final String                   name;
    private final IRemoteObjectProvider     provider;
    /**
     * Null until the first retrieveStub; set back to null after a ConnectionException so the next
     * lookup goes to the provider again.
     */
    private       IMonitor      stub;

    public MonitorSingleton( String name, IRemoteObjectProvider provider ) {
        this.name      = name;
        this.provider  = provider;
    }

    /**
     * Does a lookup only while no stub is cached; lookup failures propagate to the caller and
     * leave the stub null.
     */
    public void retrieveStub() throws InvalidUseException, TimeOutException
    {
        if( stub == null ) {
            IRemoteObject ro = provider.retrieve( name    );
            stub = IMonitor.Factory.getInstance().create( ro  );
        }
    }

    /**
     * Returns 0 on any failure, including a failed lookup, so 0 cannot tell "no id" apart from
     * "unreachable".
     */
    public int getLocalObjectId()  {
    	try {
    		retrieveStub();
    		return stub.getLocalObjectId();
    	} catch(Exception ex) {
    		return 0;
    	}
    }

    public boolean refersToSameObject( IObject otherObject )  {
    	try {
    		retrieveStub();
    		return stub.refersToSameObject( otherObject );
    	} catch(Exception ex) {
    		return false;
    	}
    }

	@Override
	public void heartbeat() throws UserException, TimeOutException {
        // One retry only: if the fresh stub also throws ConnectionException, it leaves this
        // method.
        try {
            retrieveStub();
            stub.heartbeat();
        } catch( ConnectionException ex ) {
            // Dropping the cached stub forces retrieveStub to ask the provider again instead of
            // reusing the broken one.
            stub = null;

            retrieveStub();
            stub.heartbeat();
        }
    }

	@Override
	public String getVersion() throws UserException, TimeOutException {
        try {
            retrieveStub();
            return stub.getVersion();
        } catch( ConnectionException ex ) {
            stub = null;

            retrieveStub();
            return stub.getVersion();
        }
    }

	@Override
	public ServerStatistics GetServerStatistics(
		boolean getLicenses,
		boolean getProfiles,
		boolean getClients,
		boolean getHistory)
		throws UserException, TimeOutException {
        try {
            retrieveStub();
            return stub.GetServerStatistics( getLicenses,getProfiles,getClients,getHistory);
        } catch( ConnectionException ex ) {
            stub = null;

            retrieveStub();
            return stub.GetServerStatistics( getLicenses,getProfiles,getClients,getHistory );
        }
    }

	@Override
	public void ResetCounters() {
        // Unlike the other calls, failures here get neither a retry nor an exception; the reset is
        // simply lost.
        try {
            retrieveStub();
            stub.ResetCounters();
        } catch( Exception e ) {
        	// Just do nothing
        }
    }

	@Override
	public String GetStartupTime() throws UserException, TimeOutException {
        try {
            retrieveStub();
            return stub.GetStartupTime();
        } catch( ConnectionException ex ) {
            stub = null;

            retrieveStub();
            return stub.GetStartupTime();
        }
    }

	@Override
	public List<LogMessage> GetLastMessages(int numMessages, int notOlderThan) throws UserException, TimeOutException {
        try {
            retrieveStub();
            return stub.GetLastMessages(numMessages, notOlderThan  );
        } catch( ConnectionException ex ) {
            stub = null;

            retrieveStub();
            return stub.GetLastMessages( numMessages, notOlderThan  );
        }
	}

}
