/*
 * Holds session and host settings behind IConfig. The numeric setters check their input and throw
 * IxvovexInvalidUseException, which leaves the old value in place. The maximum buffer size and the
 * maximum transmit size are checked against each other, so the order of calls matters when both
 * change. To raise the transmit size past the current buffer size, raise the buffer first. To
 * lower the buffer below the transmit size, lower the transmit size first. clone builds a fresh
 * default Config and copies the values into it, mostly through these same setters.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexInvalidUseException;
import com.ixvovex.aimmssdk.IConfig;

class Config implements IConfig {
    /**
     * Seconds, as the setTimeout message states; at least 1.
     */
    int m_Timeout = 10;
    /**
     * 33554432 bytes; must stay at least m_MaxTransmitSize and at least 5 KiB.
     */
    int m_MaxBufferSize = 32 * 1024 * 1024;
    /**
     * The number of background flushes allowed; setMaxFlush keeps it at 1 or more.
     */
    int m_MaxFlush = 128;
    /**
     * 1048576 bytes; must stay at most m_MaxBufferSize and at least 5 KiB.
     */
    int m_MaxTransmitSize = 1024 * 1024;
    /**
     * Stored as given; the setter does no checks, so null or any text is accepted.
     */
    private String m_CommunicationConfig = "{}";
    String m_IxvovexCommandLine = "";
    /**
     * Stays null until set, and clone passes null through unchanged.
     */
    private String m_HostLogConfigFileName = null;
    private String m_HostFolder = ".";
    /**
     * Tells an explicit host folder apart from the default ".", so clone copies only a folder that
     * was set.
     */
    private boolean m_HostFolderWasSet = false;
    /**
     * Exposed as the connect timeout through getConnectTimeout and setConnectTimeout; toString
     * prints it as OpenSessionTimeout.
     */
    private int m_OpenSessionTimeout = 30;
    private String m_HostCommandline = "";
    private boolean m_WaitForProcedureCancel = true;

    @Override
    public int getTimeout() { return m_Timeout; }

    @Override
    public void setTimeout(int timeout) {
        // 0 and negatives are rejected, and 1 is the smallest value accepted.
        if (timeout < 1) {
            throw new IxvovexInvalidUseException("Timeout must be at least 1 second.");
        }
        m_Timeout = timeout;
    }

    @Override
    public int getMaxBufferSize() { return m_MaxBufferSize; }

    @Override
    public void setMaxBufferSize(int maxBufferSize) {
        final int minimalsize = 5 * 1024; // 5K minimal buffer
        // This check runs before the 5 KiB floor, so a value below both reports the transmit-size
        // message. With the default transmit size of 1048576, setMaxBufferSize(4096) fails here.
        if (maxBufferSize < m_MaxTransmitSize) {
            throw new IxvovexInvalidUseException(String.format(
                    "Buffer size must be at least equal to max transmit size(currently %d bytes).",
                    m_MaxTransmitSize));
        }
        if (maxBufferSize < minimalsize) {
            throw new IxvovexInvalidUseException("Buffer size must be at least " + minimalsize + " bytes.");
        }
        m_MaxBufferSize = maxBufferSize;
    }

    @Override
    public int getMaxFlush() { return m_MaxFlush; }

    @Override
    public void setMaxFlush(int maxFlush) {
        // Zero is rejected as well as negatives.
        if (maxFlush <= 0) {
            throw new IxvovexInvalidUseException("Maximum number of flushes in background must be positive.");
        }
        m_MaxFlush = maxFlush;
    }


    @Override
    public String getCommunicationConfig() {
        return  m_CommunicationConfig;
    }

    @Override
    public void setCommunicationConfig(String communicationConfig) {
        m_CommunicationConfig = communicationConfig;
    }

    @Override
    public String getIxvovexCommandLine() {
        return m_IxvovexCommandLine;
    }

    @Override
    public void setIxvovexCommandLine(String ixvovexCommandLine) {
        m_IxvovexCommandLine = ixvovexCommandLine;
    }

    @Override
    public IConfig clone() {
        // The copy starts from defaults, so any field not copied below keeps its default value.
        Config cfg = new Config();
        cfg.setTimeout(m_Timeout);
        // Copied directly: either setter order can fail against the other's default.
        cfg.m_MaxTransmitSize = m_MaxTransmitSize;
        cfg.m_MaxBufferSize = m_MaxBufferSize;
        // Values taken from an existing Config already passed these checks when they were first
        // set, so these setter calls pass again.
        cfg.setMaxFlush(m_MaxFlush);
        cfg.setCommunicationConfig(m_CommunicationConfig);
        cfg.setIxvovexCommandLine(m_IxvovexCommandLine);
        cfg.setHostLoggerConfigFileName(m_HostLogConfigFileName);
        // Skipped when unset, so the clone keeps "." and a false was-set flag.
        if (getHostFolderWasSet()) {
            cfg.setHostFolder(m_HostFolder);
        }
        cfg.setHostCommandLine(m_HostCommandline);
        cfg.setWaitForProcedureCancel(m_WaitForProcedureCancel);
        cfg.setConnectTimeout(m_OpenSessionTimeout);
        return cfg;
    }

    @Override
    public String toString() {
        // The host command line and the wait-for-cancel flag are not included in this text.
        return String.format("{\n" +
                "\tTimeout:%d\n" +
                "\tm_MaxBufferSize:%d\n" +
                "\tMaxFlushInBackground:%d\n" +
                "\tMaxTransmitSize:%d\n" +
                "\tCommunicationConfig:%s\n" +
                "\tIxvovexCommandLine:%s\n" +
                "\tHostLogConfigFileName:%s\n" +
                "\tHostFolder:%s\n" +
                "\tOpenSessionTimeout:%s}",
                m_Timeout, m_MaxBufferSize, m_MaxFlush,
                m_MaxTransmitSize,
                m_CommunicationConfig,
                m_IxvovexCommandLine,
                m_HostLogConfigFileName,
                m_HostFolder,
                m_OpenSessionTimeout
        );
    }

    @Override
    public String getHostLoggerConfigFileName() {
        return m_HostLogConfigFileName;
    }

    @Override
    public void setHostLoggerConfigFileName(String hostLoggerConfigFileName) {
        m_HostLogConfigFileName = hostLoggerConfigFileName;
    }

    @Override
    public String getHostFolder() {
        return m_HostFolder;
    }

    @Override
    public void setHostFolder(String hostFolder) {
        // The flag is set even when the value equals the default.
        m_HostFolderWasSet = true;
        m_HostFolder = hostFolder;
    }

    @Override
    public int getMaxTransmitSize() {
        return m_MaxTransmitSize;
    }

    @Override
    public void setMaxTransmitSize(int size) {
        // The limit is the buffer size at the time of the call. For example, setting 64 MiB
        // against the default 32 MiB buffer fails until the buffer has been raised.
        if (size > m_MaxBufferSize) {
            throw new IxvovexInvalidUseException(String.format(
                    "Max transmit size cannot be bigger than the max buffersize(currently %d bytes).",
                    m_MaxBufferSize));
        }
        final int minimalsize = 5 * 1024; // 5K minimal buffer
        if (size < minimalsize) {
            throw new IxvovexInvalidUseException(String.format("Transmit size must be at least %d bytes.",minimalsize));
        }
        this.m_MaxTransmitSize = size;
    }

    public boolean getHostFolderWasSet() {
        return m_HostFolderWasSet;
    }


    @Override
    public int getConnectTimeout() {
        return m_OpenSessionTimeout;
    }

    @Override
    public void setConnectTimeout(int openSessionTimeout) {
        // Zero and negative values are rejected.
        if (openSessionTimeout <= 0) {
            throw new IxvovexInvalidUseException("OpenSessionTimeout must be postive.");
        }
        m_OpenSessionTimeout = openSessionTimeout;
    }

    @Override
    public String getHostCommandLine() {
            return m_HostCommandline;
    }

    @Override
    public void setHostCommandLine(String val) {
            m_HostCommandline = val;
    }

    @Override
    public boolean getWaitForProcedureCancel() {
        return m_WaitForProcedureCancel;
    }

    @Override
    public void setWaitForProcedureCancel(boolean val) {
        m_WaitForProcedureCancel = val;
    }
}
