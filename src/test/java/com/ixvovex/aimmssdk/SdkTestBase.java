/*
 * Gives each test a fresh copy of the sample project, its own core serving the engine host on a
 * free port, and an open session. close undoes these steps in reverse.
 */
package com.ixvovex.aimmssdk;

import com.ixvovex.armi.ARMI;
import com.ixvovex.armi.ICore;
import com.ixvovex.stubs.enginehost.EngineHostStandIn;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * A session on the engine-host stand-in, which serves a fresh copy of the sample project in this
 * process; the sessions test also starts it as a child process.
 */
abstract class SdkTestBase
{
    static final String INSTALL = "stubs/enginehost/install";
    static final String HOST = "stubs/enginehost/host";

    ICore m_HostCore;
    String m_HostURI;
    Path m_Project;
    ISession session;

    static IConfig config()
    {
        IConfig config = IXVOVEX.createDefaultConfig();
        config.setHostFolder(HOST);
        // A timeout of 10 is what SessionTest reads back from getConfig.
        config.setTimeout(10);
        return config;
    }

    @BeforeEach
    void open() throws IOException
    {
        m_Project = Files.createTempFile("sample", ".prj");
        Files.copy(Path.of("stubs/enginehost/sample.prj"), m_Project, StandardCopyOption.REPLACE_EXISTING);
        m_HostCore = ARMI.createInstance(ARMI.createDefaultResourceResolver(), ARMI.createStandardConfig());
        // Port 0 lets the system pick the port, and the returned URI carries it for reopen.
        m_HostURI = EngineHostStandIn.serve(m_HostCore, "tcp://127.0.0.1:0");
        session = reopen();
    }

    ISession reopen()
    {
        return IXVOVEX.openSessionExt(m_HostURI, m_Project.toString(), config(), "");
    }

    @AfterEach
    void close() throws IOException
    {
        // Tests that close the session themselves set it to null so this step is skipped.
        if (session != null)
        {
            session.close();
        }
        m_HostCore.shutdown();
        Files.deleteIfExists(m_Project);
    }
}
