/*
 * Connects to a license server on the local host, prints its server statistics or the error
 * message, and always disconnects at the end.
 */
package com.ixvovex.LicenseServer.test;

/**
 * Java TestApplication for LicenseServer monitoring
 */
public class App
{
    public static void main( String[] args )
    {
        com.ixvovex.LicenseServer.connect.LicenseServerMonitor licenseServerMonitor = new com.ixvovex.LicenseServer.connect.LicenseServerMonitor();
        try
        {
        	// The timeout 5000 is positive, so Connect applies it to the ARMI config.
        	licenseServerMonitor.Connect( "localhost", 3401, 5000 );
        	com.ixvovex.LicenseServer.IMonitor monitor = licenseServerMonitor.get_Monitor();
        	com.ixvovex.LicenseServer.ServerStatistics serverStatistics = monitor.GetServerStatistics( true, true, true, true );
        	System.out.println( serverStatistics );        	
        }
        catch ( Exception e )
        {
        	System.out.println( e.getMessage() );
        }
        finally
        {
        	// Runs even after a failed Connect, so a core created before the failure is still shut
        	// down.
        	licenseServerMonitor.Disconnect();
        }
    }
}
