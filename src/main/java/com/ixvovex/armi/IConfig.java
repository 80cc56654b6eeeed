package com.ixvovex.armi;

/**
 * Settings of a core. Times are in milliseconds.
 */
public interface IConfig
{
    void setConnectTimeout(int ms);

    int getConnectTimeout();

    void setInvocationTimeout(int ms);

    int getInvocationTimeout();

    int getHeartbeatInvokeTimeout();

    int getHeartbeatPollDelay();

    int getDispatcherPoolSize();

    /**
     * Reads the settings from a JSON object string.
     */
    void load(String json) throws Exception;

    /**
     * Writes the settings as a JSON object string that load reads back.
     */
    String store();
}
