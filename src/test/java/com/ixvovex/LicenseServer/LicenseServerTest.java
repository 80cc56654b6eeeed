/*
 * Runs App, LicenseServerMonitor and the generated MonitorSingleton against a LicenseServerStandIn
 * server that each test starts and stops in a finally block. App is checked through what it prints
 * to System.out. The monitor is checked for connecting, reconnecting after the server went away,
 * and disconnecting. The singleton is checked through its results and through a logger that
 * records each call on the server side.
 */
package com.ixvovex.LicenseServer;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvovex.LicenseServer.connect.LicenseServerMonitor;
import com.ixvovex.LicenseServer.test.App;
import com.ixvovex.armi.ARMI;
import com.ixvovex.armi.ICore;
import com.ixvovex.armi.ILogEvent;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRecord;
import com.ixvovex.armi.UserException;
import com.ixvovex.stubs.licenseserver.LicenseServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * LicenseServer's App, monitor and generated monitor classes against the licence-server stand-in.
 */
class LicenseServerTest
{
    /**
     * Tests pass port 0 and then read the chosen port back through port().
     */
    static LicenseServerStandIn standIn(int port) throws Exception
    {
        return new LicenseServerStandIn(port, Paths.get("stubs/licenseserver/licenses.txt"));
    }

    static int port(LicenseServerStandIn server)
    {
        // The port is whatever follows the last colon of the server URI.
        return Integer.parseInt(server.getURI().substring(server.getURI().lastIndexOf(':') + 1));
    }

    static String runApp()
    {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured by swapping System.out; finally restores it even when main throws, so
        // later tests still print to the console.
        System.setOut(new PrintStream(out, true));
        try
        {
            App.main(new String[0]);
        }
        finally
        {
            System.setOut(stdout);
        }
        return out.toString();
    }

    @Test
    void appPrintsTheStatisticsOrWhyItCannot() throws Exception
    {
        // Port 3401 is the one App reaches, as the failure message below names it.
        LicenseServerStandIn server = standIn(3401);
        String printed;
        try
        {
            printed = runApp();
        }
        finally
        {
            server.stop();
        }
        assertTrue(printed.contains("\"name\" : \"Developer\", \"filename\" : \"developer.lic\""), printed);
        assertTrue(printed.contains("\"clients\" : []"), printed);
        // timeSince must read 0:00:0 followed by one digit, that is, under ten seconds.
        assertTrue(printed.matches("(?s).*\"timeSince\" : \"0:00:0\\d\".*"), printed);

        // Run again after the server stopped, App prints why it could not connect instead of the
        // statistics.
        assertTrue(runApp().startsWith("Could not connect to an IXVOVEX License Server on localhost and port 3401."));
    }

    @Test
    void monitorConnectsOnceAndAgainAfterTheServerWentAway() throws Exception
    {
        LicenseServerStandIn server = standIn(0);
        int port = port(server);
        LicenseServerMonitor monitor = new LicenseServerMonitor();
        try
        {
            assertTrue(monitor.Connect("localhost", port, 2000));
            // Connecting again to the same port, with the host name in other case, returns true;
            // only a different port is refused as already connected.
            assertTrue(monitor.Connect("LOCALHOST", port, 2000));
            UserException ex = assertThrows(UserException.class, () -> monitor.Connect("localhost", port + 1, 2000));
            assertEquals("Already connected to localhost:" + port + ".", ex.getMessage());

            server.stop();
            // The variable is rebound so that the finally block stops the new server, not the one
            // already stopped.
            server = standIn(port);
            // Waits 200 ms before the monitor connects again to the new server on the same port.
            Thread.sleep(200);
            assertTrue(monitor.Connect("localhost", port, 2000));
            assertEquals(3, monitor.get_Monitor().GetServerStatistics(false, true, false, false).profiles.size());
            monitor.Disconnect();
            assertNull(monitor.get_Monitor());
        }
        finally
        {
            monitor.Disconnect();
            server.stop();
        }
    }

    @Test
    void singletonAndLoggedMonitorReachTheStandIn() throws Exception
    {
        LicenseServerStandIn server = standIn(0);
        List<String> events = new ArrayList<>();
        // The logger records each int argument as "method name=value" and each finished call as
        // the method name alone, which is what the containsAll check below matches.
        server.setLogger(method -> new ILogEvent() {
            public void addString(Direction d, String name, String value) { }
            public void addInt(Direction d, String name, int value) { events.add(method + " " + name + "=" + value); }
            public void addBool(Direction d, String name, boolean value) { }
            public void addRecord(Direction d, String name, IRecord value) { }
            public void addRecordSequence(Direction d, String name, List<? extends IRecord> value) { }
            public void addObject(Direction d, String name, IObject value) { }
            public void addError(Exception error) { }
            public void finish() { events.add(method); }
        });
        ICore client = ARMI.createInstance(ARMI.createDefaultResourceResolver(), ARMI.createStandardConfig());
        try
        {
            MonitorSingleton monitor = new MonitorSingleton(LicenseServerStandIn.MONITOR_NAME, client.getRemoteObjectRegister(server.getURI()));
            monitor.heartbeat();
            assertFalse(monitor.GetStartupTime().isEmpty());
            monitor.ResetCounters();
            Thread.sleep(300);
            List<LogMessage> last = monitor.GetLastMessages(2, 60);
            assertEquals(2, last.size());
            assertEquals("counters reset", last.get(1).text);
            // The newer of the two returned messages is the reset one, and messages come back in
            // rising sequence-number order.
            assertTrue(last.get(0).sequenceNumber < last.get(1).sequenceNumber);
            assertTrue(monitor.GetLastMessages(10, 0).size() > 2);
            assertTrue(events.containsAll(List.of("heartbeat", "GetStartupTime", "ResetCounters", "GetLastMessages numMessages=2", "GetLastMessages")), events.toString());
        }
        finally
        {
            // The client core and the server are both shut down even when an assertion fails.
            client.shutdown();
            server.stop();
        }
    }
}
