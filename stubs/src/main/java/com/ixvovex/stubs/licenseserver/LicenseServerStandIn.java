/*
 * Stand-in for the licence server, which can't be had here. It serves only the monitoring port:
 * the licences of a small licence file and its own running state, through the project's ARMI
 * runtime. It refuses every licence request, so it never has clients.
 */
package com.ixvovex.stubs.licenseserver;

import com.ixvovex.LicenseServer.LicenseStatistics;
import com.ixvovex.LicenseServer.LogMessage;
import com.ixvovex.LicenseServer.MonitorSkeleton;
import com.ixvovex.LicenseServer.ProfileStatistics;
import com.ixvovex.LicenseServer.ServerStatistics;
import com.ixvovex.armi.ARMI;
import com.ixvovex.armi.ICore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Usage: LicenseServerStandIn [monitoring port, default 3401] [licence file].
 */
public class LicenseServerStandIn extends MonitorSkeleton
{
    public static final String MONITOR_NAME = "LicenseServiceMonitor";

    private static Logger logger = LoggerFactory.getLogger(LicenseServerStandIn.class);

    private final Instant m_StartTime = Instant.now();
    private final List<LicenseStatistics> m_Licenses = new ArrayList<>();
    private final List<ProfileStatistics> m_Profiles = new ArrayList<>();
    private final List<LogMessage> m_Messages = new ArrayList<>();
    private final List<Instant> m_MessageTimes = new ArrayList<>();
    private ICore m_Core;
    private String m_strURI;

    /**
     * Reads the licence file and serves the monitor on 127.0.0.1:port (0: a free port).
     */
    public LicenseServerStandIn(int port, Path licenseFile) throws IOException
    {
        log("starting");
        for (String line : Files.readAllLines(licenseFile))
        {
            if (line.isBlank() || line.startsWith("#"))
            {
                continue;
            }
            String[] f = line.split(";");
            LicenseStatistics license = new LicenseStatistics();
            license.name = f[0];
            license.filename = f[1];
            license.startDate = f[2];
            license.expirationDate = f[3];
            license.numConnectionsMax = Integer.parseInt(f[4].trim());
            license.invalidMessage = "";
            m_Licenses.add(license);
            String[] profiles = f[5].split(",");
            for (int i = 0; i < profiles.length; i++)
            {
                ProfileStatistics profile = new ProfileStatistics();
                profile.name = profiles[i].trim();
                profile.isDefault = i == 0;
                profile.attachedLicense = license.name;
                profile.numConnectionsMax = license.numConnectionsMax;
                m_Profiles.add(profile);
            }
        }
        log("read " + m_Licenses.size() + " licences from " + licenseFile);
        m_Core = ARMI.createInstance(ARMI.createDefaultResourceResolver(), ARMI.createStandardConfig());
        m_strURI = m_Core.startListenService("tcp://127.0.0.1:" + port, null).getLocalURI();
        m_Core.publish(MONITOR_NAME, this);
        log("monitoring on " + m_strURI);
    }

    public String getURI()
    {
        return m_strURI;
    }

    public void stop()
    {
        m_Core.shutdown();
    }

    private synchronized void log(String text)
    {
        logger.info(text);
        LogMessage message = new LogMessage();
        message.text = text;
        message.time = Instant.now().toString();
        message.sequenceNumber = m_Messages.size() + 1;
        m_Messages.add(message);
        m_MessageTimes.add(Instant.now());
    }

    @Override
    public synchronized ServerStatistics GetServerStatistics(boolean getLicenses, boolean getProfiles, boolean getClients, boolean getHistory)
    {
        ServerStatistics statistics = new ServerStatistics();
        if (getLicenses)
        {
            statistics.licenses.addAll(m_Licenses);
        }
        if (getProfiles)
        {
            statistics.profiles.addAll(m_Profiles);
        }
        // clients and history stay empty: every licence request is refused
        Duration up = Duration.between(m_StartTime, Instant.now());
        statistics.timeSince = String.format("%d:%02d:%02d", up.toHours(), up.toMinutesPart(), up.toSecondsPart());
        return statistics;
    }

    @Override
    public synchronized void ResetCounters()
    {
        for (LicenseStatistics license : m_Licenses)
        {
            license.numConnectionsGrantedMax = license.numConnectionsGranted;
            license.numQueuedRequestsMax = license.numQueuedRequests;
        }
        for (ProfileStatistics profile : m_Profiles)
        {
            profile.numConnectionsGrantedMax = profile.numConnectionsGranted;
            profile.numQueuedRequestsMax = profile.numQueuedRequests;
        }
        log("counters reset");
    }

    @Override
    public String GetStartupTime()
    {
        return m_StartTime.toString();
    }

    /**
     * The newest numMessages messages, none older than notOlderThan seconds (0: any age), newest last.
     */
    @Override
    public synchronized List<LogMessage> GetLastMessages(int numMessages, int notOlderThan)
    {
        Instant oldest = notOlderThan > 0 ? Instant.now().minusSeconds(notOlderThan) : Instant.MIN;
        List<LogMessage> result = new ArrayList<>();
        for (int i = m_Messages.size() - 1; i >= 0 && result.size() < numMessages; i--)
        {
            if (m_MessageTimes.get(i).isBefore(oldest))
            {
                break;
            }
            result.add(0, m_Messages.get(i));
        }
        return result;
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3401;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/licenseserver/licenses.txt");
        LicenseServerStandIn server = new LicenseServerStandIn(port, file);
        System.out.println("licence server stand-in monitoring on " + server.getURI());
        Thread.currentThread().join();
    }
}
