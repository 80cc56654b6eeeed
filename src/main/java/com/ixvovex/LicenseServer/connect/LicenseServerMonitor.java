package com.ixvovex.LicenseServer.connect;

import com.ixvovex.LicenseServer.MonitorStub;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

public class LicenseServerMonitor
{
    /**
     * Returns true when a monitor is available afterwards and false when the factory yields none;
     * every failure first calls Disconnect so the core is shut down. When already connected to the
     * same host (case-insensitive) and port it returns true without reconnecting.
     */
    public Boolean Connect(String hostName, int portNumber, int connectTimeOut) throws UserException {
        if( m_Monitor != null )
        {
            MonitorStub monitorStub = (
                com.ixvovex.LicenseServer.MonitorStub )
            m_Monitor;
            // A monitor whose underlying connection is still open blocks connecting elsewhere; a
            // closed one is discarded below.
            if(
                monitorStub.getRemoteObject().getConnection().isOpen()) {
                if ( m_ConnectedHostname.equalsIgnoreCase( hostName ) && m_ConnectedPort == portNumber )
                    return true;
                throw new UserException(1
                    ,"Already connected to " + m_ConnectedHostname + ":" + m_ConnectedPort + ".");
            }
            //..connection has been closed, so call Disconnect() and reconnect
            Disconnect();
            // Disconnect has nulled m_Monitor, so this recursive call takes the fresh-connection
            // path and runs at most one level deep.
            return Connect(hostName, portNumber, connectTimeOut );
        }
        com.ixvovex.armi.IConfig configStandard = com.ixvovex.armi.ARMI.createStandardConfig();
        // Zero or negative keeps the standard config's own connect timeout.
        if( connectTimeOut > 0 )
        {
            configStandard.setConnectTimeout(connectTimeOut);
        }
        m_Core = com.ixvovex.armi.ARMI.createInstance(
            com.ixvovex.armi.ARMI.createDefaultResourceResolver(),
            configStandard
			);
        // An empty host name is replaced before it is used in the target URI and stored, so a
        // later comparison sees "localhost".
        if ( hostName.isEmpty() ) hostName = "localhost";
        try
        {
            String strTarget = "tcp://" + hostName + ":" + portNumber;
            m_Registrar = m_Core.getRemoteObjectRegister(strTarget);
        }
        catch ( RuntimeException | TimeOutException e )
        {
            // Disconnect nulls m_Registrar, so the null check below reports the failure as a
            // UserException.
            Disconnect();
        }
        if (m_Registrar == null) {
          // The message assumes the monitoring port is one above the logon port, e.g. portNumber
          // 3401 is reported with logon port 3400.
          throw new UserException(1, "Could not connect to an IXVOVEX License Server on " + hostName + " and port " + portNumber + ".\n"
                                    + "Please check the following:\n"
                                    + "- Is an IXVOVEX License Server running on host " + hostName + "?\n"
                                    + "- Is it configured to use port number " + (portNumber - 1) + " for the logon/logoff connections (and thus " + portNumber + " for the monitoring interface)?\n"
                                    + "- Is the version of the license server at least 4.0?");
        }
        com.ixvovex.armi.IRemoteObject remoteObject;
        try {
          remoteObject = m_Registrar.lookupRemoteObject("LicenseServiceMonitor");
        } catch (TimeOutException e) {
          Disconnect();
          throw new UserException(1, "Connection succeeded, but timed out while trying to get the monitoring interface from the License Server.");
        } catch (RuntimeException e) {
          Disconnect();
          throw new UserException(1, "Connection succeeded, but unable to get the monitoring interface from the License Server.");
        }

        if (remoteObject != null) {
          m_Monitor = com.ixvovex.LicenseServer.IMonitor.Factory.getInstance().create(remoteObject);
        }
        if( m_Monitor == null )
        {
            Disconnect();
            return false;
        }
        // Host and port are only read while m_Monitor is non-null, so they are not reset by
        // Disconnect.
        m_ConnectedHostname  = hostName;
        m_ConnectedPort      = portNumber;
        return true;
    }


    /**
     * Shuts the core down when the object is collected and Disconnect was never called.
     */
    @Override
    protected void finalize() throws Throwable
    {
        Disconnect();
    }

    /**
     * Can be called any number of times, since a null core is skipped. Shutting down the core ends
     * the remote objects obtained from it, so m_Monitor is dropped first.
     */
    public void Disconnect()
    {
        m_Monitor = null;
        m_Registrar = null;
        if(m_Core != null)
        {
            m_Core.shutdown();
        }
        m_Core = null;
    }

    public com.ixvovex.LicenseServer.IMonitor get_Monitor() { return m_Monitor; }


    private com.ixvovex.armi.ICore m_Core;
    private com.ixvovex.armi.IObjectRegister m_Registrar;
    private com.ixvovex.LicenseServer.IMonitor m_Monitor;

    private String              m_ConnectedHostname;
    private int                 m_ConnectedPort;
}
