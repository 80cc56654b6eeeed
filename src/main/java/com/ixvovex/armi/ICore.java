package com.ixvovex.armi;

/**
 * One remote-invocation runtime: its connections, dispatcher threads and local objects.
 */
public interface ICore
{
    IConfig getConfig();

    /**
     * Gives the skeleton an id, so it can be passed to peers and called by them.
     */
    void activate(ISkeletonObject skeleton);

    void deactivate(ISkeletonObject skeleton);

    /**
     * Publishes an activated skeleton under a name for peers' lookups.
     */
    void publish(String name, ISkeletonObject skeleton);

    IConnectionService startListenService(String bindUri, String options);

    IObjectRegister getRemoteObjectRegister(String uri) throws TimeOutException;

    IObjectRegister getRemoteObjectRegister(String uri, String options) throws TimeOutException;

    IChildProcessFactory getChildProcessFactory();

    void shutdown();
}
