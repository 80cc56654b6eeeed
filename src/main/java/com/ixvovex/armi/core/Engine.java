/*
 * Builds and owns one core. The constructor puts the object register skeleton under its fixed id,
 * starts the dispatcher pool sized from config, creates the connection store, and registers a TCP
 * transport using the configured connect timeout along with the JSON packet protocol. Local
 * skeletons are kept in two concurrent maps, by id and by published name. activate hands out ids
 * from a counter that starts at the register's id, so the first new id is one above it. Remote
 * registers wrap connections that the store obtains. shutdown tears down the store, then the
 * dispatchers, then the transport.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.IChildProcessFactory;
import com.ixvovex.armi.IConfig;
import com.ixvovex.armi.IConnectionService;
import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IObjectRegister;
import com.ixvovex.armi.IResourceResolver;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.InvalidUseException;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.jsonenc.JsonPacketProtocol;
import com.ixvovex.net4j.NetConfig;
import com.ixvovex.net4j.TcpTransport;
import com.codahale.metrics.MetricRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One ARMI core: its tcp transport and json packets, connections, dispatcher threads, and the
 * local objects that peers can call, by id or by published name.
 */
public class Engine implements ICore, IMetricContext
{
    private static Logger logger = LoggerFactory.getLogger(Engine.class);

    private final IConfig m_Config;
    private final MetricRegistry m_Registry = new MetricRegistry();
    private final DispatcherPool m_DispatcherPool;
    private final ConnectionStore m_ConnectionStore;
    private final TcpTransport m_TcpTransport;
    private final Map<Integer, ISkeletonObject> m_mapId2Skeleton = new ConcurrentHashMap<>();
    private final Map<String, ISkeletonObject> m_mapName2Skeleton = new ConcurrentHashMap<>();
    private final AtomicInteger m_nLastObjectId = new AtomicInteger(ObjectRegister.OBJECT_ID);
    private boolean m_bShutdown = false;

    public Engine(IResourceResolver resolver, IConfig config)
    {
        m_Config = config;
        // The register skeleton gets the fixed ObjectRegister.OBJECT_ID directly instead of an id
        // from the counter.
        m_mapId2Skeleton.put(ObjectRegister.OBJECT_ID, new ObjectRegister.Skeleton(this));
        m_DispatcherPool = new DispatcherPool(this);
        // The pool is started here, before the connection store that receives it is created.
        m_DispatcherPool.startProcessing(this, config.getDispatcherPoolSize());
        m_ConnectionStore = new ConnectionStore(this, config, this, m_DispatcherPool, resolver);
        NetConfig netConfig = new NetConfig();
        netConfig.setConnectTimeoutMs(config.getConnectTimeout());
        m_TcpTransport = new TcpTransport(netConfig);
        m_ConnectionStore.registerTransportProtocol(m_TcpTransport);
        m_ConnectionStore.registerPacketProtocol(new JsonPacketProtocol());
    }

    @Override
    public MetricRegistry getRegistry()
    {
        return m_Registry;
    }

    @Override
    public String metricName(String name)
    {
        // Names are prefixed with this class's full name, e.g. metricName("x") gives
        // "com.ixvovex.armi.core.Engine.x".
        return MetricRegistry.name(Engine.class, name);
    }

    @Override
    public IConfig getConfig()
    {
        return m_Config;
    }

    @Override
    public void activate(ISkeletonObject skeleton)
    {
        // A skeleton that already has a valid id keeps it, so a repeated activate, or a publish of
        // an active skeleton, does not register it again.
        if (!skeleton.hasValidObjectID())
        {
            // E.g. with the counter still at OBJECT_ID, the first activation gets OBJECT_ID + 1
            // and the next gets OBJECT_ID + 2.
            int id = m_nLastObjectId.incrementAndGet();
            skeleton.setLocalObjectId(id, this);
            m_mapId2Skeleton.put(id, skeleton);
        }
    }

    @Override
    public void deactivate(ISkeletonObject skeleton)
    {
        // The two-argument remove deletes the id entry only while it still maps to this skeleton.
        m_mapId2Skeleton.remove(skeleton.getLocalObjectId(), skeleton);
        // Removing from the values view drops one name entry that maps to this skeleton.
        m_mapName2Skeleton.values().remove(skeleton);
        skeleton.setLocalObjectId(0, this);
    }

    @Override
    public void publish(String name, ISkeletonObject skeleton)
    {
        activate(skeleton);
        // A name already in use is remapped to the new skeleton.
        m_mapName2Skeleton.put(name, skeleton);
    }

    ISkeletonObject getSkeleton(int objectId)
    {
        return m_mapId2Skeleton.get(objectId);
    }

    ISkeletonObject getPublished(String name)
    {
        return m_mapName2Skeleton.get(name);
    }

    @Override
    public IConnectionService startListenService(String bindUri, String options)
    {
        return m_ConnectionStore.startListenService(bindUri, options);
    }

    @Override
    public IObjectRegister getRemoteObjectRegister(String uri) throws TimeOutException
    {
        return getRemoteObjectRegister(uri, null);
    }

    @Override
    public IObjectRegister getRemoteObjectRegister(String uri, String options) throws TimeOutException
    {
        // Only the URI is checked; options may be null, as the one-argument overload passes.
        if (uri == null)
        {
            throw new InvalidUseException("no URI given");
        }
        return new ObjectRegister(m_ConnectionStore.obtainConnection(uri, options));
    }

    @Override
    public IChildProcessFactory getChildProcessFactory()
    {
        return new ChildProcessFactory(this);
    }

    /**
     * Closes the connections and listen services, then stops the threads; a second call does
     * nothing.
     */
    @Override
    public void shutdown()
    {
        // The flag is tested and set under the monitor so that only the first caller proceeds; the
        // teardown itself runs outside it.
        synchronized (this)
        {
            if (m_bShutdown)
            {
                return;
            }
            m_bShutdown = true;
        }
        logger.debug("shutdown");
        m_ConnectionStore.shutdown(true);
        m_DispatcherPool.stopProcessing();
        m_TcpTransport.stop();
    }
}
