/*
 * Keeps the registries of transport protocols, packet protocols, live connections keyed by remote
 * URI and listen services keyed by local URI, all guarded by one fair lock. It opens outgoing
 * connections through a handshake loop that follows up to five redirects. The factories handed to
 * a handshake put each new connection into the store through storeConnection. Connections and
 * services remove themselves through removeConnection and removeConnectionService, which signal
 * the shared condition. Shutdown relies on that: it asks every connection and service to close,
 * then waits until both maps are empty, and only then clears the protocol maps.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.IConfig;
import com.ixvovex.armi.IConnectionService;
import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IPacketProtocol;
import com.ixvovex.armi.IResourceResolver;
import com.ixvovex.armi.InvalidUseException;
import com.ixvovex.armi.RemoteException;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.net4j.IChannel;
import com.ixvovex.net4j.ITransportProtocol;
import com.ixvovex.net4j.NetUtil;
import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConnectionStore implements IConnectionFactoryResolver {
	private static Logger logger = LoggerFactory.getLogger(ConnectionStore.class);

	private ICore m_Core;
	private IConfig m_Config;
	private DispatcherPool m_DispatcherPool;
	private IResourceResolver m_ResourceResolver;

	/**
	 * Builds a plain Connection over the channel, using the packet protocol named in the
	 * handshake, and stores it under its remote URI before returning it; obtainConnection later
	 * finds it there by URI. Returns null if that protocol name is not registered at the moment of
	 * creation.
	 */
	static class StandardConnectionFactory implements IConnectionFactory {
		private ConnectionStore m_ConnectionStore;

		StandardConnectionFactory(ConnectionStore connectionStore) {
			this.m_ConnectionStore = connectionStore;
		}

		@Override
		public IBaseConnection createConnection(IChannel remoteChannel, boolean bPassiveConnection,
				String strPacketProtocol, String strResource) {
			logger.trace("StandardConnectionFactory.createConnection");
			IPacketProtocol packetProtocol = m_ConnectionStore.getPacketProtocol(strPacketProtocol);
			if (packetProtocol == null) {
				logger.warn("packetProtocol '" + strPacketProtocol + "' is no longer available");
				return null;
			}
			IBaseConnection connection = new Connection(this.m_ConnectionStore.m_Core, this.m_ConnectionStore,
					bPassiveConnection, remoteChannel, packetProtocol, m_ConnectionStore.m_DispatcherPool,
					strResource);
			// storeConnection throws InternalException if a connection with the same remote URI is
			// already stored, so a duplicate never replaces the existing entry.
			m_ConnectionStore.storeConnection(connection);
			return connection;
		}
	}

	/**
	 * Used by createRedirectConnection: when the outgoing handshake succeeds, it pairs the waiting
	 * passive channel with the new active channel in a ForwardConnection, stores that, and gives
	 * its peer to the handshake. The ForwardConnection is kept in a field so the caller can wrap
	 * it in a ProxyConnectionFactory afterwards; the field stays null until createConnection has
	 * run.
	 */
	private static class ForwardConnectionFactory implements IConnectionFactory {
		ConnectionStore m_ConnectionStore;
		IChannel m_PassiveChannel;
		public ForwardConnection m_ForwardConnection;

		private ForwardConnectionFactory(ConnectionStore connectionStore, IChannel passiveChannel) {
			m_ConnectionStore = connectionStore;
			m_PassiveChannel = passiveChannel;
		}

		@Override
		public IBaseConnection createConnection(IChannel activeChannel, boolean bPassiveConnection,
				String strPacketProtocol, String strResource) {
			logger.trace("ForwardConnectionFactory::createConnection('" + activeChannel.getRemoteURI() + "', '"
					+ strPacketProtocol + "', '" + strResource + "')");
			m_ForwardConnection = new ForwardConnection(m_ConnectionStore, m_ConnectionStore.m_Core, m_PassiveChannel,
					activeChannel, strResource, m_ConnectionStore.m_Config);
			m_ConnectionStore.storeConnection(m_ForwardConnection);
			return m_ForwardConnection.getPeer();
		}
	}

	/**
	 * Creates nothing: it hands the already built ForwardConnection to the handshake on the
	 * passive side. It accepts only the exact channel that forward connection was built on and
	 * throws for any other channel.
	 */
	private static class ProxyConnectionFactory implements IConnectionFactory {
		private ForwardConnection m_ForwardConnection;

		private ProxyConnectionFactory(ForwardConnection peer) {
			m_ForwardConnection = peer;
		}

		@Override
		public IBaseConnection createConnection(IChannel passiveChannel, boolean bPassiveConnection,
				String strPacketProtocol, String strResource) {
			logger.trace("ProxyConnectionFactory::createConnection('" + passiveChannel.getRemoteURI() + "', '"
					+ strPacketProtocol + "', '" + strResource + "')");

			if (passiveChannel != m_ForwardConnection.getChannel())
				throw new RuntimeException("huh");
			return m_ForwardConnection;
		}
	}

	/**
	 * One fair lock guards all four maps and the handshake thread; m_Condition is signalled on
	 * each removal so the shutdown waits can recheck whether their map is empty.
	 */
	private final Lock m_Lock = new ReentrantLock(true);
	private final Condition m_Condition = m_Lock.newCondition();
	private HashMap<String, ITransportProtocol> m_mapName2TransportProtocol;
	private HashMap<String, IPacketProtocol> m_mapName2PacketProtocol;
	/**
	 * Keyed by connection.getRemoteURI(); getConnection checks each URI that
	 * NetUtil.resolveToIpList returns for a target against these keys.
	 */
	private HashMap<String, IBaseConnection> m_mapURI2Connection;
	/**
	 * Keyed by the service's local URI; storeConnectionService rejects a second service with the
	 * same key.
	 */
	private HashMap<String, ConnectionService> m_mapURI2ConnectionService;
	/**
	 * Created lazily by the first startListenService and shared by all listen services;
	 * stopListenServices stops it and resets it to null, so a later listen service starts a fresh
	 * one.
	 */
	private ConnectionHandshakeThread m_ConnectionHandshakeThread;
	private IMetricContext m_MetricContext;
	private final Counter m_ConnectionsOpened;
	private final Counter m_ConnectionsClosed;

	ConnectionStore(Engine theCore, IConfig config, IMetricContext metricContext, DispatcherPool dispatcherPool,
			IResourceResolver resourceResolver) {
		this.m_Core = theCore;
		this.m_Config = config;
		this.m_DispatcherPool = dispatcherPool;
		this.m_ResourceResolver = resourceResolver;
		this.m_mapName2TransportProtocol = new HashMap<>();
		this.m_mapName2PacketProtocol = new HashMap<>();
		this.m_mapURI2Connection = new HashMap<>();
		this.m_mapURI2ConnectionService = new HashMap<>();
		this.m_ConnectionHandshakeThread = null;
		this.m_MetricContext = metricContext;
		m_MetricContext.getRegistry().register("ActiveConnections", new Gauge<Integer>() {
			@Override
			public Integer getValue() {
				return ConnectionStore.this.m_mapURI2Connection.size();
			}
		});
		m_ConnectionsOpened = m_MetricContext.getRegistry().counter("ConnectionsOpened");
		m_ConnectionsClosed = m_MetricContext.getRegistry().counter("ConnectionsClosed");
	}

	/**
	 * The result code starts at 0, and the resolver writes its outcome and chosen factory into r.
	 * connectionFactory is set only if onResolve returns normally, so after an exception it keeps
	 * whatever value the caller put in it.
	 */
	@Override
	public ResourceResult resolveConnectionFactory(IChannel remoteChannel, String szResource,
			List<String> vectorEncoding, AtomicReference<IConnectionFactory> connectionFactory) {
		logger.trace("resolveConnectionFactory");

		final ResolveResultImpl r = new ResolveResultImpl(this);

		try {
			r.m_ResourceResult.resultCode = 0;
			m_ResourceResolver.onResolve(m_Core, remoteChannel, szResource, vectorEncoding, r);
			connectionFactory.set(r.m_ConnectionFactory);
		} catch (RuntimeException rte) {
			if (r.m_ResourceResult.resultCode == 0) {
				// the resolver set no result yet, so report the exception as the result
				r.m_ResourceResult.resultCode = -1;
				// For example, a resolver that throws before recording anything yields code -1
				// with the exception message; if it had already recorded a code such as 1, that
				// code and its data are kept.
				r.m_ResourceResult.strData = rte.getMessage();
			}
		}

		return r.m_ResourceResult;
	}

	void registerTransportProtocol(ITransportProtocol transportProtocol) {
		logger.trace("registerTransportProtocol");
		m_Lock.lock();
		try {
			m_mapName2TransportProtocol.put(transportProtocol.getName(), transportProtocol);
		} finally {
			m_Lock.unlock();
		}
	}

	void registerPacketProtocol(IPacketProtocol packetProtocol) {
		logger.trace("registerPacketProtocol");
		m_Lock.lock();
		try {
			m_mapName2PacketProtocol.put(packetProtocol.getName(), packetProtocol);
		} finally {
			m_Lock.unlock();
		}
	}

	/**
	 * Connections are closed and awaited first, then listen services; the protocol maps are
	 * cleared only after both waits, so nothing registered is removed while connections or
	 * services are still closing.
	 */
	void shutdown(boolean bFlushMessages) {
		logger.trace("shutdown(" + (bFlushMessages ? "True" : "False") + ")");
		closeConnections(bFlushMessages);
		stopListenServices(bFlushMessages);

		m_Lock.lock();
		try {
			m_mapName2PacketProtocol.clear();
			m_mapName2TransportProtocol.clear();
		} finally {
			m_Lock.unlock();
		}
	}

	/**
	 * Called when a connection ends: it removes the entry by remote URI, counts the close and
	 * wakes a waiter in closeConnections. A URI missing from the map is only logged, and the close
	 * counter is still incremented.
	 */
	void removeConnection(IBaseConnection connection) {
		logger.trace("removeConnection");
		m_Lock.lock();
		try {
			String strRemoteURI = connection.getRemoteURI();
			if (!m_mapURI2Connection.containsKey(strRemoteURI)) {
				logger.error("Connection with uri '" + strRemoteURI + "' was not found in map");
			}
			m_mapURI2Connection.remove(strRemoteURI);
			m_ConnectionsClosed.inc();
			m_Condition.signal();
		} finally {
			m_Lock.unlock();
		}
	}

	/**
	 * Takes a snapshot of the connections under the lock, then calls shutdown on each outside it,
	 * so threads calling removeConnection are not blocked meanwhile. It then waits until the map
	 * is empty; awaitUninterruptibly releases the lock while waiting, and the loop returns only
	 * once every stored connection, including any stored after the snapshot, has removed itself.
	 */
	private void closeConnections(boolean bFlushMessages) {
		logger.trace("closeConnections(" + (bFlushMessages ? "True" : "False") + ")");
		Collection<IBaseConnection> connections = new ArrayList<>();

		m_Lock.lock();
		try {
			connections.addAll(m_mapURI2Connection.values());
		} finally {
			m_Lock.unlock();
		}

		logger.trace("shutting down " + connections.size() + " connections");
		for (IBaseConnection c : connections) {
			c.shutdown(bFlushMessages, 1000);
		}

		m_Lock.lock();
		try {
			while (!m_mapURI2Connection.isEmpty()) {
				m_Condition.awaitUninterruptibly();
			}
		} finally {
			m_Lock.unlock();
		}
	}

	/**
	 * Stops the shared handshake thread first so no new handshakes are processed. It then closes
	 * each service outside the lock and waits until every one has called removeConnectionService.
	 */
	public void stopListenServices(boolean bFlushMessages) {
		logger.trace("stopListenServices(" + (bFlushMessages ? "True" : "False") + ")");
		Collection<ConnectionService> connectionServices = new ArrayList<>();

		m_Lock.lock();
		try {
			if (m_ConnectionHandshakeThread != null) {
				m_ConnectionHandshakeThread.stopProcessing();
				m_ConnectionHandshakeThread = null;
			}

			connectionServices.addAll(m_mapURI2ConnectionService.values());
		} finally {
			m_Lock.unlock();
		}

		for (ConnectionService s : connectionServices) {
			s.close();
		}

		m_Lock.lock();
		try {
			while (!m_mapURI2ConnectionService.isEmpty()) {
				m_Condition.awaitUninterruptibly();
			}
		} finally {
			m_Lock.unlock();
		}
	}

	/**
	 * The scheme of the bind URI selects the transport, for example a URI with scheme tcp looks up
	 * the transport registered as tcp. The service is created before the channel server because
	 * the server receives it at start, and it is stored only after the server is attached.
	 */
	ConnectionService startListenService(String strBindURI, String strBindOptions) {
		logger.trace("startListenService('" + strBindURI + "', '" + strBindOptions + "')");
		URI theURI = null;

		try {
			theURI = new URI(strBindURI);
		} catch (URISyntaxException se) {
			throw new RuntimeException("malformed URI", se);
		}

		ITransportProtocol txProto = getTransportProtocol(theURI.getScheme());
		if (txProto == null) {
			throw new InternalException("transport protocol '" + theURI.getScheme() + "' not found");
		}
		ConnectionService newService = new ConnectionService(this, getConnectionHandshakeThread());
		newService.setChannelServer(txProto.startChannelServer(strBindURI, newService, strBindOptions));
		storeConnectionService(newService);
		return newService;
	}

	private ITransportProtocol getTransportProtocol(String scheme) {
		logger.trace("getTransportProtocol");
		ITransportProtocol result;
		m_Lock.lock();
		try {
			result = m_mapName2TransportProtocol.get(scheme);
		} finally {
			m_Lock.unlock();
		}
		return result;
	}

	/**
	 * Creating and starting the thread inside the lock makes concurrent callers share one thread
	 * instead of each starting its own.
	 */
	private ConnectionHandshakeThread getConnectionHandshakeThread() {
		logger.trace("getConnectionHandshakeThread");
		ConnectionHandshakeThread ret = null;
		m_Lock.lock();
		try {
			if (m_ConnectionHandshakeThread == null) {
				m_ConnectionHandshakeThread = new ConnectionHandshakeThread(this);
				m_ConnectionHandshakeThread.startProcessing();
			}
			ret = m_ConnectionHandshakeThread;
		} finally {
			m_Lock.unlock();
		}
		return ret;
	}

	private void storeConnectionService(ConnectionService newService) {
		logger.trace("storeConnectionService('" + newService.getLocalURI() + "')");
		m_Lock.lock();
		try {
			if (m_mapURI2ConnectionService.containsKey(newService.getLocalURI())) {
				throw new InternalException("uri '" + newService.getLocalURI() + "' already exists in map");
			}
			m_mapURI2ConnectionService.put(newService.getLocalURI(), newService);
		} finally {
			m_Lock.unlock();
		}
	}

	void removeConnectionService(ConnectionService service) {
		logger.trace("removeConnectionService('" + service.getLocalURI() + "')");
		m_Lock.lock();
		try {
			m_mapURI2ConnectionService.remove(service.getLocalURI());
			m_Condition.signal();
		} finally {
			m_Lock.unlock();
		}
	}

	Connection obtainConnection(String strConnectURI, String strConnectOptions) throws TimeOutException {
		logger.trace("obtainConnection('" + strConnectURI + "', '" + strConnectOptions + "')");

		// With 5, redirects one to four go around the loop again; after the fifth nRedirect equals
		// 5, the loop ends and the check after it throws.
		int nMaxRedirect = 5;
		int nRedirect = 0;
		List<String> listAvailableEncodings = getPacketProtocols();
		URI theConnectURI = null;
		IBaseConnection baseConnection;

		try {
			theConnectURI = new URI(strConnectURI);
		} catch (URISyntaxException se) {
			throw new InvalidUseException("malformed URI", se);
		}
		do {
			baseConnection = getConnection(theConnectURI);
			if (baseConnection != null) {
				if (baseConnection.isOpen() == true) {
					break;
				} else {
					// A stored connection that is not open is reported as an internal error rather
					// than replaced by a new one.
					throw new InternalException("obtained a new connection that is already closed");
				}
			}

			// create new connection

			logger.info("initiating connection to '" + theConnectURI + "'");

			ActiveConnectionHandshake handshake = new ActiveConnectionHandshake(m_Config);

			ITransportProtocol txProto = getTransportProtocol(theConnectURI.getScheme());
			if (txProto == null) {
				throw new InvalidUseException("transport protocol '" + theConnectURI.getScheme() + "' not found");
			}

			String strChannelURI = theConnectURI.getScheme() + "://" + theConnectURI.getAuthority();

			IChannel channel = txProto.openChannel(strChannelURI, handshake, strConnectOptions);

			StandardConnectionFactory cnxFactory = new StandardConnectionFactory(this);

			ResourceResult r = handshake.negotiateConnection(channel, cnxFactory, theConnectURI.getPath(),
					listAvailableEncodings);

			if (r.resultCode == 0) {
				// resulting connection
				break;
			} else if (r.resultCode == 1) {
				// redirect
				assert r.resultCode == 1;

				try {
					theConnectURI = new URI(r.strData);
				} catch (URISyntaxException se) {
					channel.close();
					throw new InvalidUseException("malformed URI", se);
				}

				logger.info("redirecting to '" + theConnectURI.toString() + "'");

				nRedirect++;

				channel.close();
			} else {
				channel.close();
				String warning = "unable to open connection to '" + theConnectURI.toString() + "' : " + r.strData;

				logger.warn(warning);

				switch (r.resultCode) {
				case -10:
					throw new RemoteException(warning);
				case -2:
					throw new TimeOutException(warning);
				default:
					throw new RuntimeException(warning);
				}
			}
		} while (nRedirect < nMaxRedirect);

		// The loop is left either by break on success or after the fifth redirect; the count tells
		// the two apart.
		if (nRedirect >= nMaxRedirect) {
			logger.warn("maximum number of redirections exceeded");
			throw new InternalException("maximum number of redirections exceeded");
		}
		// The handshake does not return the connection; the factory stored it, so it is looked up
		// by the final URI, which is the redirect target if there were redirects.
		baseConnection = getConnection(theConnectURI);
		if (baseConnection == null) {
			throw new InternalException("unexpected null connection retrieved");
		}
		return (Connection) baseConnection;
	}

	private List<String> getPacketProtocols() {
		logger.trace("getPacketProtocols()");
		ArrayList<String> result = new ArrayList<>();
		m_Lock.lock();
		try {
			for (String name : m_mapName2PacketProtocol.keySet()) {
				result.add(name);
			}
		} finally {
			m_Lock.unlock();
		}
		return result;
	}

	/**
	 * Name resolution runs before the lock is taken, so a slow lookup does not hold it; the first
	 * resolved URI with a stored connection wins.
	 */
	private IBaseConnection getConnection(URI remoteURI) {
		logger.trace("getConnection('{}')", remoteURI.toString());
		IBaseConnection cnx = null;

		List<URI> uriList = NetUtil.resolveToIpList(remoteURI);
		m_Lock.lock();
		try {
			for (URI uri : uriList) {
				if (m_mapURI2Connection.containsKey(uri.toString())) {
					cnx = m_mapURI2Connection.get(uri.toString());
					break;
				}
			}
		} finally {
			m_Lock.unlock();
		}
		return cnx;
	}

	/**
	 * Preference follows the caller's order: for ["a", "b"] with only b registered it returns b,
	 * and with neither registered it returns null.
	 */
	IPacketProtocol getBestPacketProtocol(List<String> vectorEncoding) {
		logger.trace("getBestPacketProtocol()");
		for (int packetProto = 0; packetProto < vectorEncoding.size(); packetProto++) {
			IPacketProtocol packetProtocol = getPacketProtocol(vectorEncoding.get(packetProto));
			if (packetProtocol != null) {
				return packetProtocol;
			}
		}
		return null;
	}

	public IPacketProtocol getPacketProtocol(String packetProtocol) {
		logger.trace("getPacketProtocol()");
		IPacketProtocol result = null;
		m_Lock.lock();
		try {
			result = m_mapName2PacketProtocol.get(packetProtocol);
		} finally {
			m_Lock.unlock();
		}
		return result;
	}

	/**
	 * The opened counter moves only when the insert succeeds; a duplicate URI throws before
	 * counting.
	 */
	private void storeConnection(IBaseConnection connection) {
		logger.trace("storeConnection()");
		m_Lock.lock();
		try {
			String strRemoteURI = connection.getRemoteURI();
			if (m_mapURI2Connection.containsKey(strRemoteURI)) {
				throw new InternalException("uri '" + strRemoteURI + "' already exists in connection map");
			}
			m_ConnectionsOpened.inc();
			m_mapURI2Connection.put(strRemoteURI, connection);
		} finally {
			m_Lock.unlock();
		}
	}

	/**
	 * Forwards a request that arrived on requestChannel to another endpoint. It opens an outgoing
	 * channel and negotiates using the target's raw path, query and fragment with the client's
	 * offered encodings, and ForwardConnectionFactory joins both channels. On success it sets
	 * connectionFactory to a ProxyConnectionFactory around the new forward connection and returns
	 * strData. Redirects are followed as in obtainConnection, and the method throws once five have
	 * been followed.
	 */
	String createRedirectConnection(IChannel requestChannel, List<String> vectorEncoding, String strConnectURI,
			String strConnectOptions, AtomicReference<IConnectionFactory> connectionFactory) throws TimeOutException {
		logger.trace("createRedirectConnection('" + strConnectURI + "', '" + strConnectOptions + "')");

		int nMaxRedirect = 5;
		int nRedirect = 0;
		URI theConnectURI = null;

		try {
			theConnectURI = new URI(strConnectURI);
		} catch (URISyntaxException se) {
			throw new RuntimeException("malformed URI", se);
		}
		do {

			// create new connection

			logger.info("initiating connection to '" + theConnectURI + "'");

			ActiveConnectionHandshake handshake = new ActiveConnectionHandshake(m_Config);

			ITransportProtocol txProto = getTransportProtocol(theConnectURI.getScheme());
			if (txProto == null) {
				throw new InternalException("transport protocol '" + theConnectURI.getScheme() + "' not found");
			}

			String strChannelURI = theConnectURI.getScheme() + "://" + theConnectURI.getAuthority();

			IChannel channel = txProto.openChannel(strChannelURI, handshake, strConnectOptions);

			String strRawQueryComponent = theConnectURI.getRawQuery() != null ? "?" + theConnectURI.getRawQuery() : "";
			String strRawFragmentComponent = theConnectURI.getRawFragment() != null ? "#" + theConnectURI.getRawFragment()
					: "";
			String strLocalURIComponents = theConnectURI.getRawPath() + strRawQueryComponent + strRawFragmentComponent;

			ForwardConnectionFactory fwdConnectionFactory = new ForwardConnectionFactory(this, requestChannel);

			ResourceResult r = handshake.negotiateConnection(channel, fwdConnectionFactory, strLocalURIComponents,
					vectorEncoding);

			if (r.resultCode == 0) {
				// resulting connection
				connectionFactory.set(new ProxyConnectionFactory(fwdConnectionFactory.m_ForwardConnection));
				return r.strData;
			} else if (r.resultCode == 1) {
				assert r.resultCode == 1;

				try {
					theConnectURI = new URI(r.strData);
				} catch (URISyntaxException se) {
					channel.close();
					throw new RuntimeException("malformed URI", se);
				}

				logger.info("redirecting to '" + theConnectURI.toString() + "'");

				nRedirect++;

				channel.close();
			} else {
				channel.close();
				String warning = "unable to open connection to '" + theConnectURI.toString() + "' : " + r.strData;

				logger.warn(warning);

				switch (r.resultCode) {
				case -10:
					throw new RemoteException(warning);
				case -2:
					throw new TimeOutException(warning);
				default:
					throw new RuntimeException(warning);
				}
			}
		} while (nRedirect < nMaxRedirect);

		logger.warn("maximum number of redirections exceeded");
		throw new InternalException("maximum number of redirections exceeded");
	}

	/**
	 * Exact string match on the bind URI as given; unlike getConnection, no name resolution is
	 * done.
	 */
	IConnectionService getListenService(String strBindURI) {
		logger.trace("getListenService");
		IConnectionService cnx = null;
		m_Lock.lock();
		try {
			cnx = m_mapURI2ConnectionService.get(strBindURI);
		} finally {
			m_Lock.unlock();
		}
		return cnx;
	}

}
