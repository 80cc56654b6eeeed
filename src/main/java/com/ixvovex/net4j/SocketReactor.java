/*
 * Runs one background thread that watches a set of channel subscribers through a single NIO
 * Selector and passes their ready events back to them. Callers on other threads put subscribe or
 * unsubscribe commands in a shared list under a fair lock, wake the selector, and block until the
 * reactor thread has applied the command; calls made on the reactor thread itself are applied
 * directly. Each loop pass applies pending commands, refreshes every key's interest set from its
 * subscriber, releases the lock only for the timed select, then dispatches the selected keys with
 * the lock held. startProcessing must come before register or unregister, because it opens the
 * selector and starts the thread; stopProcessing clears the running flag, wakes every waiter,
 * joins the thread and then closes the selector.
 */
package com.ixvovex.net4j;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Responsible for Keeping track of socket events for one thread
final class SocketReactor implements Runnable, ISocketReactor
{
	static private Logger logger = LoggerFactory.getLogger(SocketReactor.class);

	/**
	 * Timeout for each select call in milliseconds, taken from NetConfig; with 0, select blocks
	 * until it is woken.
	 */
	private long m_msSelectDelay;
	private Selector selector;
	private Thread m_Thread;
	private boolean m_bKeepRunning;

	/**
	 * One queued request: bSubscribe true means register the subscriber, false means cancel it.
	 */
	private class CmdItem
	{
		public boolean bSubscribe;
		public IChannelEventSubscriber subscriber;

		public CmdItem(boolean b, IChannelEventSubscriber s)
		{
			bSubscribe = b;
			subscriber = s;
		}
	}

	// Lock is used for accessing state of this reactor:
	// m_bKeepRunning
	// m_CmdList
	// m_Subscribed
	private final Lock m_Lock = new ReentrantLock(true);
	/**
	 * Signalled when a command is queued or on stop, so that run resumes when it is parked because
	 * the selector has no keys.
	 */
	private final Condition m_condCmdAvailable = m_Lock.newCondition();
	/**
	 * Broadcast whenever m_Subscribed or m_SubscribeFailed changes or the reactor stops, waking
	 * callers blocked in register or unregister.
	 */
	private final Condition m_condSubscribersChanged = m_Lock.newCondition();

	private List<CmdItem> m_CmdList = new ArrayList<CmdItem>();
	private List<IChannelEventSubscriber> m_Subscribed = new ArrayList<IChannelEventSubscriber>();
	/**
	 * Subscribers whose queued registration failed; the waiting register call finds its entry here
	 * and removes it.
	 */
	private List<IChannelEventSubscriber> m_SubscribeFailed = new ArrayList<IChannelEventSubscriber>();


	public SocketReactor(NetConfig netConfig)
	{
		m_msSelectDelay = netConfig.getSocketReactorDelayMs();
		m_bKeepRunning = false;
	}

	public void startProcessing()
	{
		logger.trace("Start Processing");

		m_Lock.lock();
		try
		{
			m_bKeepRunning = true;
			try
			{
				selector = SelectorProvider.provider().openSelector();
			}
			catch (IOException ex)
			{
				logger.error("SocketReactor(ctor)", ex);
			}
			m_Thread = new Thread(this);
			// The thread id exists only after construction, so the name is set afterwards and
			// before start.
			m_Thread.setName("SocketReactor[" + m_Thread.getId() + "]");
			m_Thread.start();
		}
		finally
		{
			m_Lock.unlock();
		}

		logger.trace("Started Processing");
	}

	public void stopProcessing()
	{

		logger.trace("Stopping with processing");

		try
		{
			m_Lock.lock();
			try
			{
				m_bKeepRunning = false;
				m_condCmdAvailable.signal();
				m_condSubscribersChanged.signalAll();
				// Makes a blocked select return at once so the loop sees the cleared flag without
				// waiting out m_msSelectDelay.
				selector.wakeup();
			}
			finally
			{
				m_Lock.unlock();
			}

			// Joins before closing the selector so the reactor thread is no longer selecting on
			// it.
			m_Thread.join();
			m_Thread = null;
			selector.close();
		}
		catch (InterruptedException ex)
		{
			logger.error("stopProcessing:", ex);
			Thread.currentThread().interrupt();
		}
		catch (IOException ex)
		{
			logger.error("stopProcessing:", ex);
		}

		logger.trace("stopped processing");
	}

	public void register(IChannelEventSubscriber subscriber)
	{

		logger.trace("register");
		// On the reactor thread, queueing and waiting would block the only thread that drains the
		// queue, so the subscriber is registered directly and failures throw.
		if (Thread.currentThread() == m_Thread)
		{
			registerSubscriber(subscriber, true);
		}
		else
		{
			boolean bSuccess = false;
			boolean bFailed = false;
			m_Lock.lock();
			try
			{
				m_CmdList.add(new CmdItem(true, subscriber));
				m_condCmdAvailable.signal();
				selector.wakeup();

				bSuccess = m_Subscribed.contains(subscriber);
				bFailed = m_SubscribeFailed.contains(subscriber);
				// Waits until run has either registered the subscriber, recorded a failure, or the
				// reactor has stopped; awaitUninterruptibly releases the lock while waiting.
				while (!bSuccess && !bFailed && m_bKeepRunning)
				{
					m_condSubscribersChanged.awaitUninterruptibly();
					bSuccess = m_Subscribed.contains(subscriber);
					bFailed = m_SubscribeFailed.contains(subscriber);
				}
				// Removes this caller's failure mark so that a later register of the same
				// subscriber does not see an old failure.
				m_SubscribeFailed.remove(subscriber);
			}
			finally
			{
				m_Lock.unlock();
			}

			if (bFailed)
			{
				throw new InternalException("unable to add new socket");
			}
			if (!m_bKeepRunning)
			{
				throw new InternalException("select reactor is no longer operational");
			}
		}
	}

	// can only be called from socket reactor thread :
	private void registerSubscriber(IChannelEventSubscriber subscriber, boolean bThrow)
	{
		logger.trace("registerSubscriber");
		if (Thread.currentThread() != m_Thread)
		{
			throw new InternalException("registerSubscriber can only be called from within reactor thread");
		}
		subscriber.setReactor(this);
		try
		{
			// The subscriber is attached to its key, and run casts the attachment back to dispatch
			// events and to refresh interest ops.
			subscriber.getSocket().register(selector, subscriber.getInterestedEvents(), subscriber);
			m_Subscribed.add(subscriber);
		}
		catch (ClosedChannelException ex)
		{
			logger.error("registerSubscriber:", ex);
			// bThrow is true for a direct call, which throws to its caller; queued calls pass
			// false and report the failure through m_SubscribeFailed.
			if (bThrow)
			{
				throw new InternalException("unable to add IChannelEventSubscriber", ex);
			}
			m_SubscribeFailed.add(subscriber);
		}
	}

	public void unregister(IChannelEventSubscriber subscriber)
	{
		logger.trace("unregister");
		if (Thread.currentThread() == m_Thread)
		{
			cancelSubscriber(subscriber); // ignore errors since they are handled by ChannelEvent's
		}
		else
		{
			m_Lock.lock();
			try
			{
				m_CmdList.add(new CmdItem(false, subscriber));
				m_condCmdAvailable.signal();
				selector.wakeup();
				// Blocks until run has removed the subscriber from m_Subscribed, or the reactor
				// stops.
				while (m_Subscribed.contains(subscriber) && m_bKeepRunning)
				{
					m_condSubscribersChanged.awaitUninterruptibly();
				}
			}
			finally
			{
				m_Lock.unlock();
			}
		}
	}

	private void cancelSubscriber(IChannelEventSubscriber subscriber)
	{
		logger.trace("cancelSubscriber");
		if (Thread.currentThread() != m_Thread)
		{
			throw new InternalException("cancelSubscriber can only be called from within reactor thread");
		}
		subscriber.setReactor(null);
		// keyFor gives null when the channel was never registered with this selector.
		SelectionKey sk = subscriber.getSocket().keyFor(selector);
		if (sk != null && sk.isValid())
		{
			sk.cancel();
		}
		else
		{
			logger.warn("Selection key is null or invalid");
		}
		m_Subscribed.remove(subscriber);
	}

	// Running thread for this selector
	public void run()
	{
		logger.trace("enter run");

		// The lock is held for the whole loop except during select, so the command list and
		// subscriber lists change only between selects.
		m_Lock.lock();
		try
		{
			while (m_bKeepRunning)
			{
				if (m_CmdList.isEmpty() == false)
				{
					// Commands run in queue order; subscribe followed by unsubscribe of the same
					// subscriber leaves it unregistered.
					for (CmdItem c : m_CmdList)
					{
						if (c.bSubscribe)
						{
							registerSubscriber(c.subscriber, false);
						}
						else
						{
							cancelSubscriber(c.subscriber);
						}
					}
					m_CmdList.clear();
					// Wakes every blocked register and unregister caller to recheck its own
					// subscriber.
					m_condSubscribersChanged.signalAll();
				}

				if (selector.keys().isEmpty())
				{
					// With no keys there is nothing to select on, so the thread parks until a
					// command or stop signals it.
					m_condCmdAvailable.awaitUninterruptibly();
					continue;
				}

				// Interest sets are taken from the subscribers on every pass, so a subscriber can
				// change the events it wants between selects.
				for (SelectionKey sk : selector.keys())
				{
					if (sk.isValid())
					{
						IChannelEventSubscriber ceSub = (IChannelEventSubscriber) sk.attachment();
						sk.interestOps(ceSub.getInterestedEvents());
					}
				}

				// A command queued during the select wakes the selector and is applied when select
				// returns.
				m_Lock.unlock(); // threads must be able to register

				try
				{
					selector.select(m_msSelectDelay);

				}
				catch (IOException ex)
				{
					logger.error("select: ", ex);
				}
				finally
				{
					// Locked again before the lists are touched, so queued commands wait until
					// dispatch ends.
					m_Lock.lock(); // unregister and exit should be blocked still
				}

				for (SelectionKey sk : selector.selectedKeys())
				{
					if (sk.isValid())
					{
						IChannelEventSubscriber ceSub = (IChannelEventSubscriber) sk.attachment();
						try
						{
							// A false result from the subscriber means it is finished: it is
							// dropped, its key cancelled and waiters woken.
							if (!ceSub.doActivatedEvents(sk.readyOps()))
							{
								m_Subscribed.remove(ceSub);
								sk.cancel();
								m_condSubscribersChanged.signalAll();
							}
						}
						catch (RuntimeException ex)
						{
							// an error in one subscriber must not stop the others; only this one is removed
							logger.error("exception caught while dispatching ChannelEvent", ex);
							m_Subscribed.remove(ceSub);
							sk.cancel();
							m_condSubscribersChanged.signalAll();
						}
					}
					else
					{
						IChannelEventSubscriber ceSub = (IChannelEventSubscriber) sk.attachment();
						logger.error("invalid sk: " + ceSub);
						// The key is already invalid, so only the list entry is removed.
						m_Subscribed.remove(ceSub);
						m_condSubscribersChanged.signalAll();
					}
				}

				// The selector never empties the selected set itself; without this the same keys
				// would be dispatched again on the next pass.
				selector.selectedKeys().clear();
			}
		}
		finally
		{
			m_Lock.unlock();
		}

		logger.trace("leave run");
	}
}
