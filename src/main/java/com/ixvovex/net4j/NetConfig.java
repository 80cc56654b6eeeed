package com.ixvovex.net4j;

/**
 * Settings of the network layer.
 */
public class NetConfig
{
    private long m_msSocketReactorDelay = 10;
    private int m_msConnectTimeout = 30000;

    /**
     * The longest a reactor selects before it looks at changed interests; above 0, since only new
     * commands, not new interests, wake its selector.
     */
    public long getSocketReactorDelayMs()
    {
        return m_msSocketReactorDelay;
    }

    public int getConnectTimeoutMs()
    {
        return m_msConnectTimeout;
    }

    public void setConnectTimeoutMs(int ms)
    {
        m_msConnectTimeout = ms;
    }
}
