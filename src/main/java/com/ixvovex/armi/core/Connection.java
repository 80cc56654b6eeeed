/*
 * Carries one network channel for the ARMI remote-call layer. Incoming bytes are assembled into
 * packets by the protocol's receiver and handed to the dispatcher pool; outgoing packets are
 * written straight away when nothing is queued, otherwise queued and drained by onWrite as the
 * channel becomes writable. One fair lock guards the outbound queue, the shutting-down flag, the
 * partial incoming packet and the channel reference. shutdown, close and a peer reset or close
 * event all end in the same terminal state: queue emptied, completion handlers cleared, entry
 * removed from the connection store and collaborators nulled, after which isOpen is false and
 * getPacketFactory throws.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.ConnectionException;
import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IPacket;
import com.ixvovex.armi.IPacketProtocol;
import com.ixvovex.armi.IPacketReceiver;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.net4j.IChannel;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Date;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Connection implements IBaseConnection
{
    Connection( ICore theCore
              , ConnectionStore connectionStore
              , boolean bPassive
              , IChannel newChannel
              , IPacketProtocol packetProtocol
              , DispatcherPool dispatcherPool
              , String strResource
              )
    {
        m_ConnectionStore = connectionStore;
        m_Channel = newChannel;
        m_bPassive = bPassive;
        m_DispatcherPool = dispatcherPool;

        // build the remote resource URI from the channel's remote URI
        try
        {
            URI theURI = new URI(m_Channel.getRemoteURI());
            if( !"".equals(theURI.getPath()) )
            {
                throw new InternalException("unexpected path found in channel remote URI");
            }
            URI theLinkURI = new URI(theURI.getScheme(), theURI.getAuthority(), strResource, null, null);
            m_strRemoteURI = theLinkURI.toString();
        }
        catch( URISyntaxException se )
        {
            // Should never get here
            throw new InternalException("internal error", se);
        }

        // build the local resource URI from the channel's local URI
        try
        {
            URI theURI = new URI(m_Channel.getLocalURI());
            if( !"".equals(theURI.getPath()) )
            {
                throw new InternalException("unexpected path found in channel local URI");
            }
            URI theLinkURI = new URI(theURI.getScheme(), theURI.getAuthority(), strResource, null, null);
            m_strLocalURI = theLinkURI.toString();
        }
        catch( URISyntaxException se )
        {
            // Should never get here
            throw new InternalException("internal error", se);
        }

        // Gives, for example, "{Active, <protocol name>, <local URI> <-> <remote URI>}", which
        // toString returns for every log line.
        m_strDescription = "{";
        m_strDescription += m_bPassive ? "Passive" : "Active";
        m_strDescription += ", ";
        m_strDescription += packetProtocol.getName();
        m_strDescription += ", ";
        m_strDescription += m_strLocalURI;
        m_strDescription += " <-> ";
        m_strDescription += m_strRemoteURI;
        m_strDescription += "}";

        m_PacketReceiver = packetProtocol.createPacketReceiver(theCore);
        // The factory is bound to this connection and the core; getCore and getPacketFactory reach
        // the core and the factory through it.
        m_PacketFactory = new PacketFactory(theCore, this, packetProtocol);

        m_currentInPacket = new AtomicReference<IPacket>();
        m_queueOutPacket = new PriorityQueue<OutgoingPacket>();

        m_bShuttingDown = false;

        // Cached so enqueue can write directly; it is not cleared by clearPointers, so enqueue
        // relies on m_bShuttingDown to stop writing after shutdown.
        m_WritableByteChannel = m_Channel.getWritableByteChannel();

        m_nPacketRecv = 0;
        m_nPacketSend = 0;
    }

    /**
     * Only the first call flushes and clears the queue, because the flag is set under the lock;
     * later calls only repeat the now null-checked channel close and store removal.
     */
    @Override
    public void shutdown(final boolean bFlushMessagesFirst, final int nFlushTimeoutMs )
    {
        logger.trace("shutdown(" + ( bFlushMessagesFirst ? "True" : "False" ) + ", " + nFlushTimeoutMs + " )");
        m_lockQueueOutPacket.lock();
        try
        {
            if( !m_bShuttingDown )
            {
                // Set before any flush wait, so enqueue discards and onRead ignores input during
                // the wait.
                m_bShuttingDown = true;

                if( bFlushMessagesFirst
                    && m_queueOutPacket.size() > 0
                  )
                {
                    // -1 means: wait without timeout
                    if( nFlushTimeoutMs == -1 )
                    {
                        do {
                            // Awaiting releases the lock, which lets onWrite drain the queue and
                            // signal when it empties; a timeout of -1 waits for that with no
                            // deadline.
                            m_condQueueOutPacket.awaitUninterruptibly();
                        }
                        while( m_queueOutPacket.size() > 0 );
                    }
                    else
                    {
                        // Absolute deadline, e.g. 1000 ms means at most one second of waiting; 0
                        // gives a deadline already passed, so awaitUntil returns false at once and
                        // the remaining packets are discarded.
                        Date d = new Date(System.currentTimeMillis() + nFlushTimeoutMs);
                        try
                        {
                            while( m_queueOutPacket.size() > 0 )
                            {
                                if( !m_condQueueOutPacket.awaitUntil(d) )
                                {
                                    break;
                                }
                            }

                            if( m_queueOutPacket.size() > 0 )
                            {
                                // Flush timed out
                                logger.warn("while shutting down not all messages could be flushed due to timeout");
                            }
                        }
                        catch (InterruptedException ex)
                        {
                            logger.warn("while shutting down not all messages could be flushed due to interrupted exception: " + ex.toString());
                        }
                    }
                }

                // Whatever the flush did not send is destroyed here, and pending completion
                // handlers are dropped.
                clearPacketQueue();
                m_PacketFactory.clearCompletionHandlers();

            }

        }
        finally {
            m_lockQueueOutPacket.unlock();
        }

        // The channel is closed outside the lock, after the queue has been settled.
        if( m_Channel != null )
        {
            m_Channel.close();
        }
        m_Channel = null;

        if( m_ConnectionStore != null )
        {
            m_ConnectionStore.removeConnection(this);
        }

        clearPointers();
    }

    @Override
    public String toString()
    {
        if( m_strDescription != null )
        {
            return m_strDescription;
        }
        else
        {
            return super.toString();
        }
    }

    @Override
    public String getLocalURI()
    {
        return m_strLocalURI;
    }

    @Override
    public String getRemoteURI()
    {
        return m_strRemoteURI;
    }

    @Override
    public boolean hasDataToWrite()
    {
        m_lockQueueOutPacket.lock();
        try
        {
            return m_queueOutPacket.size() > 0;
        }
        finally
        {
            m_lockQueueOutPacket.unlock();
        }
    }

    /**
     * Runs under the lock, so it never overlaps enqueue or a shutdown that is clearing state.
     */
    @Override
    public void onRead(ReadableByteChannel inputChannel) throws IOException
    {
logger.trace("onRead[{}]({})", toString(), inputChannel);

        // 1) create packet on first step and add data
        // 2) add further data to current packet until done
        // 3) then pass on pack to packet dispatcher
        // 4) loop back to 1

        m_lockQueueOutPacket.lock();
        try
        {
            if( m_bShuttingDown )
            {
                logger.warn("receiving data while logical layer is being shut down");
                return;
            }


            // Returns true once the packet in m_currentInPacket is complete; an incomplete packet
            // stays in the reference and is continued on the next onRead.
            if( m_PacketReceiver.receiveData(inputChannel, m_currentInPacket) )
            {
                // receiveNextPacket keeps the loop going while further complete packets are
                // already buffered, so one read can dispatch several packets in arrival order.
                do
                {
                    // increment receive packet count (for monitoring purposes)
                    ++m_nPacketRecv;

                    // dispatch current packet
                    m_DispatcherPool.dispatch(m_currentInPacket.get(), m_PacketFactory);

                    m_currentInPacket.set(null); // allocate a new packet
                } while( m_PacketReceiver.receiveNextPacket(m_currentInPacket) );
            }
        }
        catch( IOException ioException )
        {
            logger.trace("onRead[{}]: {}", this, ioException);
            String exceptionMessage = ioException.getMessage();
            // Both peer-reset wordings are treated as an orderly close from the remote side; any
            // other IOException goes back to the caller.
            if( exceptionMessage != null
                && ( exceptionMessage.contains("An existing connection was forcibly closed by the remote host")
                     || exceptionMessage.contains("Connection reset by peer") )
              )
            {
                m_Channel.close();
                // doClose needs the lock held, which the reentrant lock still is here.
                doClose();
            }
            else
            {
                throw ioException;
            }
        }
        finally
        {
            m_lockQueueOutPacket.unlock();
        }
    }


    @Override
    public void onWrite(WritableByteChannel outputChannel) throws IOException
    {
logger.trace("onWrite[{}]({})", toString(), outputChannel);

        OutgoingPacket cp = null;
        m_lockQueueOutPacket.lock();
        try
        {
            cp = m_queueOutPacket.peek();
        }
        finally
        {
            m_lockQueueOutPacket.unlock();
        }

        // The commit runs outside the lock, so enqueue is not blocked while writing. A packet is
        // removed only when commit reports it fully written, and only if a shutdown has not
        // cleared it meanwhile. A partial write leaves it at the head for the next onWrite.
        if( cp.getPacket().commit(outputChannel) )
        {
            m_lockQueueOutPacket.lock();
            try
            {
                m_queueOutPacket.remove(cp);

                // increment send packet count (for monitoring purposes)
                ++m_nPacketSend;

                // Wakes shutdown when it is waiting for the queue to empty.
                if( m_bShuttingDown && ( m_queueOutPacket.size() == 0 ) )
                {
                    m_condQueueOutPacket.signal();
                }
            }
            finally
            {
                m_lockQueueOutPacket.unlock();
            }
            // Destroyed outside the lock once it is no longer reachable from the queue.
            cp.destroy();
        }
    }

    /**
     * Needs the caller to hold the lock. Unlike shutdown it does not flush or close the channel;
     * it discards queued packets and nulls the channel, so isOpen becomes false.
     */
    private void doClose()
    {
        if( !m_bShuttingDown )
        {
            m_bShuttingDown = true;

            if( m_ConnectionStore != null )
            {
                m_ConnectionStore.removeConnection(this);
            }

            clearPacketQueue();
            m_PacketFactory.clearCompletionHandlers();
            clearPointers();
        }
    }

    @Override
    public void onClose()
    {
        logger.info("onClose[" + this.toString() + "]");

        // Unlocked fast path; doClose checks the flag again under the lock.
        if( m_bShuttingDown )
        {
            return;
        }

        m_lockQueueOutPacket.lock();
        try
        {
            doClose();
        }
        finally {
            m_lockQueueOutPacket.unlock();
        }
    }

    @Override
    public void onError()
    {
        logger.trace("onError[" + this.toString() + "]");

        // Errors take the same path as a close, so the connection ends without flushing.
        onClose();
    }


    /**
     * Packets sent from here are not counted in m_nPacketSend; only packets that pass through the
     * queue are.
     */
    public void enqueue(IPacket packet)
    {
        OutgoingPacket cp = new OutgoingPacket(packet);

        m_lockQueueOutPacket.lock();
        try
        {
            if( !m_bShuttingDown )
            {
                // Writing directly only when the queue is empty keeps packets in order behind
                // earlier queued ones; a partial commit returns false, so the packet is queued and
                // onWrite completes it.
                if( ( m_queueOutPacket.size() <= 0 ) && packet.commit(m_WritableByteChannel) )
                {
                    cp.destroy();
                }
                else
                {
                    m_queueOutPacket.add(cp);
                }
            }
            else
            {
                logger.warn("enqueue[" + this.toString() + "]: discarding packet");
            }
        }
        finally
        {
            m_lockQueueOutPacket.unlock();
        }
    }

    @Override
    public ICore getCore()
    {
        return m_PacketFactory.getCore();
    }

    /**
     * True until shutdown or doClose nulls the channel.
     */
    @Override
    public boolean isOpen()
    {
        m_lockQueueOutPacket.lock();
        try
        {
            return m_Channel != null;
        }
        finally
        {
            m_lockQueueOutPacket.unlock();
        }
    }

    //
    // private
    //

    private void clearPacketQueue()
    {
        // The caller holds the lock; an empty queue returns without logging.
        if( m_queueOutPacket.size() == 0 )
        {
            return;
        }

        logger.warn("clearPacketQueue[" + this.toString() + "]: discarding " + m_queueOutPacket.size() + " packets that are still left in queue");

        while( m_queueOutPacket.size() > 0 )
        {
            OutgoingPacket cp = m_queueOutPacket.remove();
            cp.destroy();
        }
    }

    long getPacketRecvCnt()
    {
        return m_nPacketRecv;
    }

    long getPacketSendCnt()
    {
        return m_nPacketSend;
    }

    /**
     * Throws once shutdown or a close has cleared the factory, so callers get a
     * ConnectionException instead of a null.
     */
    PacketFactory getPacketFactory() throws TimeOutException
    {
        // may be null when connection is lost
        if( m_PacketFactory == null ) {
            String warning = "Connection to remote object has been terminated";
            logger.warn(warning);
            throw new ConnectionException(warning);
        }
        return m_PacketFactory;
    }

    /**
     * The URIs, description and cached writable channel are kept, so toString still works for
     * logging after closing.
     */
    private void clearPointers()
    {
        m_Channel = null;
        m_ConnectionStore = null;
        m_PacketReceiver = null;
        m_DispatcherPool = null;
        m_PacketFactory = null;
    }

    /**
     * Flushes for at most 1000 ms before closing.
     */
    @Override
    public void close() {
        shutdown(true, 1000);
    }

    //
    // private member data
    //

    // logger
    private static Logger logger = LoggerFactory.getLogger(Connection.class);

    /**
     * Nulled on close, so removal from the store happens at most once per connection.
     */
    private ConnectionStore m_ConnectionStore;
    private IChannel m_Channel;
    private DispatcherPool m_DispatcherPool;

    private IPacketReceiver m_PacketReceiver;

    // immutable data
    private boolean m_bPassive;
    /**
     * Built once in the constructor and kept after close.
     */
    private String m_strLocalURI; // immutable for duration of channel
    private String m_strRemoteURI; // immutable for duration of channel
    private String m_strDescription; // description as used in logging methods

    /**
     * Nulled on close; getPacketFactory checks for this.
     */
    private PacketFactory m_PacketFactory;

    // currently incoming packet
    private AtomicReference<IPacket> m_currentInPacket;

    // buffer queues
    private final Lock m_lockQueueOutPacket = new ReentrantLock(true);
    /**
     * Signalled by onWrite when a shutdown is waiting and the queue has emptied.
     */
    private final Condition m_condQueueOutPacket = m_lockQueueOutPacket.newCondition();
    /**
     * Guarded by the lock except for the fast-path read in onClose.
     */
    private boolean m_bShuttingDown;
    private PriorityQueue<OutgoingPacket> m_queueOutPacket;

    private long m_nPacketRecv;
    private long m_nPacketSend;
    private WritableByteChannel m_WritableByteChannel;
}
