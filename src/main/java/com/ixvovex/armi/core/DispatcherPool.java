/*
 * Runs packet dispatch in two stages joined by queues. dispatch pushes each packet with its
 * context onto the raw queue, a single PacketHandler is given the raw and processed queues, and a
 * fixed pool of DispatcherThreads reads from the processed queue and shares one set of metrics.
 * startProcessing must run before stopProcessing, because it creates the handler that
 * stopProcessing dereferences.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.IPacket;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DispatcherPool {
	private static final Logger logger = LoggerFactory.getLogger(DispatcherPool.class);

	private final ArrayList<DispatcherThread> m_Dispatchers = new ArrayList<>();
	private PacketHandler m_PacketHandler;

	private final PacketQueue m_Raw = new PacketQueue();
	private final PacketQueue m_Processed = new PacketQueue();

	private final IMetricContext m_MetricContext;
	private DispatchMetering m_DispatchMetering;

	DispatcherPool(IMetricContext metricContext) {
		m_MetricContext = metricContext;
	}

	/**
	 * Dispatchers start before the packet handler, so the consumers of the processed queue are
	 * already running when the handler starts; the FreeDispatcherThreads counter is raised by
	 * poolSize.
	 */
	void startProcessing(Engine theCore, int poolSize) {
		logger.trace("startProcessing( " + poolSize + " )");

		m_DispatchMetering = new DispatchMetering();
		m_DispatchMetering.freeDispatchers = m_MetricContext.getRegistry().counter(m_MetricContext.metricName("FreeDispatcherThreads"));
		m_DispatchMetering.freeDispatchers.inc(poolSize);
		m_DispatchMetering.packetDelay = m_MetricContext.getRegistry().histogram(m_MetricContext.metricName("PacketHandlingDelay"));
		m_DispatchMetering.packetHandlingTime = m_MetricContext.getRegistry().histogram(m_MetricContext.metricName("PacketHandlingTime"));
		m_DispatchMetering.packetsDispatched = m_MetricContext.getRegistry().meter(m_MetricContext.metricName("TotalPacketsHandled"));

		for (int i = 0; i < poolSize; i++) {
			m_Dispatchers.add(new DispatcherThread(m_Processed, theCore, m_DispatchMetering));
		}

		for (int i = 0; i < m_Dispatchers.size(); i++) {
			m_Dispatchers.get(i).startProcessing();
		}

		m_PacketHandler = new PacketHandler(m_Raw, m_Processed, theCore);
		m_PacketHandler.startProcessing();
	}

	/**
	 * Both queues are terminated before the handler and dispatchers are stopped; the dispatcher
	 * list is then emptied.
	 */
	void stopProcessing() {
		logger.trace("stopProcessing()");

		// mark the end of our queue to prevent more items to be processed
		m_Raw.terminate();
		m_Processed.terminate();

		// stop processing packets
		m_PacketHandler.stopProcessing();
		m_PacketHandler = null;

		// signal all dispatchers to stop processing packets
		for (int i = 0; i < m_Dispatchers.size(); i++) {
			m_Dispatchers.get(i).stopProcessing();
		}

		m_Dispatchers.clear();
	}

	/**
	 * Only enqueues the packet and returns; handling happens later on the pool's threads.
	 */
	public void dispatch(IPacket packet, final IDispatchContext dispatchContext) {
		logger.trace("dispatch");
		m_Raw.push(packet, dispatchContext);
	}
}
