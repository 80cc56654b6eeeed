/*
 * Builds the runtime pieces: a standard configuration, a resolver that accepts every connection
 * request, and an Engine core that takes both. The private constructor leaves only the static
 * factories. The configuration keeps the two timeouts in fields and holds the other settings in a
 * JSON object that load replaces as a whole.
 */
package com.ixvovex.armi;

import com.ixvovex.armi.core.Engine;

import org.json.JSONObject;

/**
 * Creates ARMI cores, their configuration and their default resource resolver.
 */
public final class ARMI
{
    private ARMI()
    {
    }

    public static IConfig createStandardConfig()
    {
        return new StandardConfig();
    }

    /**
     * Accepts every resource with the first offered encoding that the core knows.
     */
    public static IResourceResolver createDefaultResourceResolver()
    {
        // The lambda ignores the core, channel and resource and passes the whole offered list to
        // accept, which picks the first encoding the core knows.
        return (core, channel, resource, encodings, result) -> result.accept(encodings);
    }

    public static ICore createInstance(IResourceResolver resolver, IConfig config)
    {
        return new Engine(resolver, config);
    }

    /**
     * Timeouts in ms, set by the setters; the heartbeat settings and the number of dispatcher
     * threads are read from the JSON that load takes, and store writes back what was loaded.
     */
    private static class StandardConfig implements IConfig
    {
        private static final String HEARTBEAT_INVOKE_TIMEOUT = "heartbeatInvokeTimeout";
        private static final String HEARTBEAT_POLL_DELAY = "heartbeatPollDelay";
        private static final String DISPATCHER_POOL_SIZE = "dispatcherPoolSize";

        /**
         * Both timeouts default to 30000 ms and are neither read by load nor written by store.
         */
        private int m_nConnectTimeout = 30000;
        private int m_nInvocationTimeout = 30000;
        private JSONObject m_Loaded = new JSONObject();

        @Override
        public void setConnectTimeout(int ms)
        {
            m_nConnectTimeout = ms;
        }

        @Override
        public int getConnectTimeout()
        {
            return m_nConnectTimeout;
        }

        @Override
        public void setInvocationTimeout(int ms)
        {
            m_nInvocationTimeout = ms;
        }

        @Override
        public int getInvocationTimeout()
        {
            return m_nInvocationTimeout;
        }

        @Override
        public int getHeartbeatInvokeTimeout()
        {
            // optInt falls back to the default when the key was not loaded; for example, loading
            // "{}" gives 5000 ms here.
            return m_Loaded.optInt(HEARTBEAT_INVOKE_TIMEOUT, 5000);
        }

        @Override
        public int getHeartbeatPollDelay()
        {
            return m_Loaded.optInt(HEARTBEAT_POLL_DELAY, 1000);
        }

        @Override
        public int getDispatcherPoolSize()
        {
            return m_Loaded.optInt(DISPATCHER_POOL_SIZE, 4);
        }

        @Override
        public void load(String json) throws Exception
        {
            JSONObject loaded = new JSONObject(json);
            for (String key : loaded.keySet())
            {
                // Any key other than the three setting names fails, and each value must be an int
                // above 0; getInt throws for a value that cannot be read as an int.
                if (!key.equals(HEARTBEAT_INVOKE_TIMEOUT) && !key.equals(HEARTBEAT_POLL_DELAY) && !key.equals(DISPATCHER_POOL_SIZE))
                {
                    throw new InvalidUseException("unknown setting '" + key + "'");
                }
                if (loaded.getInt(key) <= 0)
                {
                    throw new InvalidUseException("setting '" + key + "' must be above 0");
                }
            }
            // m_Loaded is replaced only after every key has passed, so a failing load keeps the
            // earlier settings.
            m_Loaded = loaded;
        }

        @Override
        public String store()
        {
            return m_Loaded.toString();
        }
    }
}
