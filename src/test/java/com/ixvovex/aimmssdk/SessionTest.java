/*
 * Covers session start, configuration copies, scalar reads and writes, error routing and closing,
 * on top of the session from SdkTestBase. hosts() lists live child processes running the host, so
 * a test can check that openSession starts exactly one and close ends it.
 */
package com.ixvovex.aimmssdk;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Sessions on the engine-host stand-in: starting and reaching it, configuration, scalars, errors
 * and closing.
 */
class SessionTest extends SdkTestBase
{
    static List<ProcessHandle> hosts()
    {
        List<ProcessHandle> hosts = new ArrayList<>();
        // Only live descendants whose command line names EngineHostStandIn are counted; a missing
        // command line counts as empty.
        ProcessHandle.current().descendants().filter(p -> p.isAlive()
                && p.info().commandLine().orElse("").contains("EngineHostStandIn")).forEach(hosts::add);
        return hosts;
    }

    @Test
    void openSessionStartsTheHostAndCloseEndsIt()
    {
        ISession child = IXVOVEX.openSession(INSTALL, "stubs/enginehost/sample.prj", config());
        List<ProcessHandle> started = hosts();
        assertEquals(1, started.size());
        assertEquals(3, child.openScalar("Count").asInt());
        child.close();
        // Waits for that process to exit before checking that none is left.
        started.get(0).onExit().join();
        assertTrue(hosts().isEmpty());
    }

    @Test
    void openSessionExtReachesARunningHost()
    {
        assertEquals("hello", session.openScalar("Greeting").asString());
    }

    @Test
    void configurationIsCheckedAndCopied()
    {
        IConfig config = IXVOVEX.createDefaultConfig();
        // A timeout of 0 is refused, and getConfig returns a copy, so setting 20 on it leaves the
        // session at 10.
        assertThrows(IxvovexInvalidUseException.class, () -> config.setTimeout(0));
        IConfig copy = session.getConfig();
        assertEquals(10, copy.getTimeout());
        copy.setTimeout(20);
        assertEquals(10, session.getConfig().getTimeout());

        config.setMaxBufferSize(64 * 1024 * 1024);
        config.setMaxTransmitSize(48 * 1024 * 1024);
        config.setConnectTimeout(5);
        // clone keeps the buffer, transmit and connect settings.
        IConfig big = config.clone();
        assertEquals(48 * 1024 * 1024, big.getMaxTransmitSize());
        assertEquals(64 * 1024 * 1024, big.getMaxBufferSize());
        assertEquals(5, big.getConnectTimeout());
    }

    @Test
    void scalarsAreWrittenToTheHostAndReadBack()
    {
        IScalarData ratio = session.openScalar("Ratio");
        IScalarData count = session.openScalar("Count");
        IScalarData greeting = session.openScalar("Greeting");
        IScalarData capital = session.openScalar("Capital");
        assertEquals(2.5, ratio.asDouble());
        assertEquals("Amsterdam", capital.asElement().getLabel());
        ratio.setValue(7.75);
        count.setValue(11);
        greeting.setValue("ciao");
        IElement paris = capital.createElementValue();
        paris.setLabel("Paris");
        capital.setValue(paris);
        session.updateData();
        // Closing ratio and capital after updateData still leaves the written values on the host,
        // as the other session reads them.
        ratio.close();
        capital.close();

        ISession other = reopen();
        try
        {
            assertEquals(7.75, other.openScalar("Ratio").asDouble());
            assertEquals(11, other.openScalar("Count").asInt());
            assertEquals("ciao", other.openScalar("Greeting").asString());
            assertEquals("Paris", other.openScalar("Capital").asElement().getLabel());
        }
        finally
        {
            other.close();
        }
        assertEquals(7.75, session.openScalar("Ratio").asDouble());
        assertEquals(1, session.openScalar("Ratio").getCardinality());
    }

    @Test
    void errorsGoToTheDefaultCallbackOrTheCallersOne()
    {
        // Without a callback, errors are thrown: an unknown name gives a runtime error naming it,
        // and opening Cities as a scalar is invalid use.
        IxvovexRuntimeException ex = assertThrows(IxvovexRuntimeException.class, () -> session.openData("NoSuch"));
        assertTrue(ex.getMessage().contains("NoSuch"), ex.getMessage());
        assertThrows(IxvovexInvalidUseException.class, () -> session.openScalar("Cities"));

        List<IxvovexMessage> received = new ArrayList<>();
        session.setCallBack(received::addAll);
        // With a callback set, the error goes to the list as AM_Runtime and openData returns null.
        assertNull(session.openData("NoSuch"));
        assertEquals(IxvovexMessageCode.AM_Runtime, received.get(0).code);

        assertThrows(RuntimeException.class, () -> IXVOVEX.openSessionExt(m_HostURI, "no/such/project.prj", config(), ""));
        // a drive letter names a local folder, not a transport
        RuntimeException drive = assertThrows(RuntimeException.class, () -> IXVOVEX.openSession("C:/nowhere", "sample.prj", config()));
        assertFalse(drive.getMessage().contains("transport"), drive.getMessage());
    }

    @Test
    void closeAllDataThenClose()
    {
        IScalarData count = session.openScalar("Count");
        // closeAllData leaves the session open, so Count can be opened again.
        session.closeAllData();
        assertEquals(3, session.openScalar("Count").asInt());
        session.close();
        // Null tells the AfterEach close that the session is already closed.
        session = null;
    }
}
