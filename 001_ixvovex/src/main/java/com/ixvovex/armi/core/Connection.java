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

/**
 * Processes read and write events to/from the Connection, and performs
 * resource method invocations
 */
class Connection implements IBaseConnection {
    private static Logger logger = LoggerFactory.getLogger(Connection.class);
    private ConnectionStore m_ConnectionStore; //!< to which repository must connection be removed
    private IChannel m_Channel;  //!< the actual communication means
    private DispatcherPool m_DispatcherPool; //!<dispatching thread pool for the Connection packets
    private IPacketReceiver m_PacketReceiver; //!<reading packets from the Connection
    private boolean m_bPassive;  //!< Connection was accepted by us, ARMI will provide
    private String m_strLocalURI;  //!< description of the local partner
    private String m_strRemoteURI; //!< descript of the remote partner
    private String m_strDescription;  //!< to speed up logging a description of the Connection is stored
    private PacketFactory m_PacketFactory; //!< factory for sending packets from proxy to server
    private AtomicReference<IPacket> m_currentInPacket; //!<last incoming packet that is being received and will become complete when dispatched
    /**
     * Fair lock. It guards the outgoing queue and m_bShuttingDown, and onRead also holds it while
     * dispatching so packets reach the dispatcher in the order they were received.
     */
    private final Lock m_lockQueueOutPacket = new ReentrantLock(true); //!< use the lock also to ensure sequential dispatch
    private final Condition m_condQueueOutPacket = m_lockQueueOutPacket.newCondition(); //!< wait on this condition until outgoing queue is empty
    private boolean m_bShuttingDown; //!<indicate that connection no longer accepts new packets to send
    /**
     * The head of the queue may be a packet that onWrite has only partly written; it stays at the
     * head until its commit reports completion.
     */
    private PriorityQueue<ComparablePacket> m_queueOutPacket; //!< packets queued for sending out including partially sent packet
    private long m_nPacketRecv; //!<number of packets received
    private long m_nPacketSend; //!<number of packets sent
    private WritableByteChannel m_WritableByteChannel; //!< handle for writing data


    Connection(ICore theCore,ConnectionStore connectionStore,boolean bPassive, IChannel newChannel
                ,IPacketProtocol packetProtocol, DispatcherPool dispatcherPool,String strResource) {
        m_ConnectionStore = connectionStore;
        m_Channel = newChannel;
        m_bPassive = bPassive;
        m_DispatcherPool = dispatcherPool;
        try {

            URI theURI = new URI(m_Channel.getRemoteURI());
            if ( "".equals(theURI.getPath())== false) {
                throw  new InternalException("unexpected path found in channel remote URI");
            }
            URI theLinkURI = new URI(theURI.getScheme(),theURI.getAuthority(),strResource,null,null);
            m_strRemoteURI = theLinkURI.toString();

        } catch ( URISyntaxException se) {
            throw new InternalException("internal error",se);

        }

        try {

            URI theURI = new URI(m_Channel.getLocalURI());
            if ( "".equals(theURI.getPath())== false) {
                throw new InternalException("unexpected path found in channel local URI");
            }
            URI theLinkURI = new URI(theURI.getScheme(),theURI.getAuthority(),strResource,null,null);
            m_strLocalURI = theLinkURI.toString();

        } catch ( URISyntaxException se) {
            throw new InternalException("internal error",se);

        }

        m_strDescription = "{";
        m_strDescription+= (m_bPassive)?"Passive":"Active";
        m_strDescription+= ", ";
        m_strDescription+= packetProtocol.getName();
        m_strDescription+= ", ";
        m_strDescription+= m_strLocalURI;
        m_strDescription+= " <-> ";
        m_strDescription+= m_strRemoteURI;
        m_strDescription+= "}";


        m_PacketReceiver = packetProtocol.createPacketReceiver(theCore);

        m_PacketFactory = new PacketFactory(theCore,this,packetProtocol);
        m_currentInPacket = new AtomicReference<>();

        m_queueOutPacket = new PriorityQueue<>();
        m_bShuttingDown = false;
        m_WritableByteChannel = m_Channel.getWritableByteChannel();
        m_nPacketRecv = 0;
        m_nPacketSend = 0;
    }


    @Override
    public void shutdown(boolean bFlushMessagesFirst, int nFlushTimeoutMs) {
        logger.trace("shutdown(" + ( (bFlushMessagesFirst)?"True":"False") + ", " + nFlushTimeoutMs + " )" );
        m_lockQueueOutPacket.lock();
        try {
            // Only the first call flushes and clears. A later call skips this block, and because
            // clearPointers has already run it finds nothing left to close or remove.
            if (! m_bShuttingDown) {

                m_bShuttingDown = true;

                if ( (bFlushMessagesFirst)&&(m_queueOutPacket.size()>0)){

                    // -1 waits with no limit. The loop re-checks the queue because only onWrite
                    // signals, after it removes the last packet while shutting down.
                    if (nFlushTimeoutMs == -1) {
                        do {
                            m_condQueueOutPacket.awaitUninterruptibly();
                        } while( m_queueOutPacket.size()>0);
                    }
                    else {
                        // Absolute deadline, e.g. 1000 ms from now for close(). awaitUntil returns
                        // false once it passes, so a zero or negative timeout ends the wait at the
                        // first check.
                        Date d = new Date( System.currentTimeMillis()+ nFlushTimeoutMs);
                        try{
                            while( (m_queueOutPacket.size()>0)&&(m_condQueueOutPacket.awaitUntil(d))){
                                //do nothing
                            }
                            if (m_queueOutPacket.size()>0) {
                                logger.warn("while shutting down not all messages could be flushed due to timeout");
                            }
                        }
                        catch (InterruptedException ex) {
                            logger.warn("while shutting down not all messages could be flushed due to interrupted exception: ",ex);
                        }
                    }
                }
                // Whatever the flush left behind is destroyed and discarded.
                clearPacketQueue();
                m_PacketFactory.clearCompletionHandlers();
            }

        }
        finally {
            m_lockQueueOutPacket.unlock();
        }

        // Closing and deregistering happen outside the lock.
        if (m_Channel != null) {
            m_Channel.close();
        }
        m_Channel = null;
        if (m_ConnectionStore != null) {
            m_ConnectionStore.removeConnection(this);
        }
        clearPointers();
    }


    @Override
    public String toString() {
        if (m_strDescription != null)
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
        return  m_strRemoteURI;
    }

    @Override
    public synchronized boolean hasDataToWrite()
    {
        return (m_queueOutPacket.size() > 0);
    }

    @Override
    public void onRead( ReadableByteChannel inputChannel) throws IOException{
        logger.trace("onRead[{}]({})",toString(),inputChannel);

        m_lockQueueOutPacket.lock();
        try {   //ensure queue is not filled if Connection is shutting down

            // After shutdown starts, incoming bytes are dropped rather than dispatched.
            if (m_bShuttingDown) {
                logger.warn("receiving data while logical layer is being shut down");
                //ignore data
                return;
            }


            // receiveData builds the partial packet in m_currentInPacket and returns true once it
            // is complete. receiveNextPacket then drains further complete packets already
            // buffered. Each is counted, dispatched, and the slot reset so the next packet starts
            // empty.
            if (m_PacketReceiver.receiveData(inputChannel,m_currentInPacket)) {

                do {
                    ++m_nPacketRecv;
                    m_DispatcherPool.dispatch(m_currentInPacket.get(), m_PacketFactory);
                    m_currentInPacket.set(null);
                }
                while (m_PacketReceiver.receiveNextPacket(m_currentInPacket));
            }
        } catch (IOException ioException) {
            logger.trace("onRead[{}]: {}", this, ioException);
            String exceptionMessage = ioException.getMessage();
            // A peer reset, as reported on either common platform, counts as a normal close; any
            // other IOException goes to the caller.
            if (exceptionMessage != null && exceptionMessage.contains("An existing connection was forcibly closed by the remote host")) {
                m_Channel.close();
                doClose();
            } else if (exceptionMessage != null && exceptionMessage.contains("Connection reset by peer")) {
                m_Channel.close();
                doClose();
            } else {
                throw ioException;
            }

        }
        finally {
            m_lockQueueOutPacket.unlock();
        }
    }

    @Override
    public void onWrite(WritableByteChannel outputChannel) throws IOException{
        logger.trace("onWrite[{}]({})",toString(),outputChannel);

        //make sure dispatching thread cannot take next packet while partial packet is committed

        m_lockQueueOutPacket.lock();
        IPacket outPacket = null;
        try{
             // The commit runs outside the lock so enqueue and onRead are not blocked during a
             // slow write.
             outPacket = m_queueOutPacket.peek().outPacket;
        } finally {
            m_lockQueueOutPacket.unlock();
        }

        //We know peer is ready so put through first packet
        if (outPacket.commit(outputChannel)){
            //packet is committed so remove and get next one
            m_lockQueueOutPacket.lock();
            try {
                m_queueOutPacket.remove();
                ++m_nPacketSend;
                // Wakes a shutdown that is waiting for the queue to drain.
                if (m_bShuttingDown && (m_queueOutPacket.size() == 0)) {
                    m_condQueueOutPacket.signal();
                }
            }
            finally {
                m_lockQueueOutPacket.unlock();
            }
            //destroy can be executed in unlocked state, so the Connection will not be blocked
            //but obviously destroy must be thread-safe
            outPacket.destroy();
        }
    }

    /**
     * Caller must hold m_lockQueueOutPacket. The flag makes repeated calls no-ops.
     */
    private void doClose(){
        if (!m_bShuttingDown){
            m_bShuttingDown = true;

            if (m_ConnectionStore != null)
            {
                m_ConnectionStore.removeConnection(this);
            }
            clearPacketQueue();
            clearPointers();
        }
    }

    @Override
    public void onClose() {
        logger.info("onClose[" + toString() + "]");
        if (m_bShuttingDown){
            return;
        }
        m_lockQueueOutPacket.lock();
        try {
            doClose();
        } finally {
            m_lockQueueOutPacket.unlock();
        }
    }

    @Override
    public void onError() {
        logger.trace("onError[" + toString() + "]");
        onClose();
    }


    /**
     * @param packet  the packet to enqueue
     */
    public void enqueue(IPacket packet)
    {
        ComparablePacket cp = new ComparablePacket();
        cp.outPacket = packet;

        m_lockQueueOutPacket.lock();
        try {
            if (! m_bShuttingDown)
            {
                // Writes straight to the channel only when nothing is queued ahead, so order is
                // kept. A packet written in full is destroyed at once; a partial or unwritten one
                // is queued for onWrite.
                if ((m_queueOutPacket.size()<=0) && packet.commit(m_WritableByteChannel)){
                    //we do this here and not in the completion handler to ensure destroy
                    //is also called in case of an exception during commit.
                    cp.outPacket.destroy();
                } else {
                    m_queueOutPacket.add(cp);
                }
            }
            else
            {
                // Packets offered after shutdown starts are not queued.
                logger.warn("enqueue[" + toString() + "]: discarding packet");
            }

        }
        finally {
            m_lockQueueOutPacket.unlock();
        }

    }

    @Override
    public ICore getCore() {
        return m_PacketFactory.getCore();
    }


    @Override
    public boolean isOpen() {
        m_lockQueueOutPacket.lock();
        try {
            // m_Channel becomes null at shutdown or close, so this reports false from then on.
            return (m_Channel != null);
        }
        finally {
            m_lockQueueOutPacket.unlock();
        }
    }


    /**
     * Caller must hold m_lockQueueOutPacket. Every discarded packet is destroyed.
     */
    private void clearPacketQueue()
    {
        if (m_queueOutPacket.size()==0)
        {
            return;
        }
        logger.warn("clearPacketQueue[" + toString() + "]: discarding " + m_queueOutPacket.size() + " packets that are still left in queue");
        while (m_queueOutPacket.size()>0)
        {

            ComparablePacket cp = m_queueOutPacket.remove();
            cp.outPacket.destroy();
        }

    }

    /**
     * read number of received packets
     */
    long getPacketRecvCnt(){
        return m_nPacketRecv;
    }

    /**
     * read number of sent packets
     */
    long getPacketSendCnt() {
        return m_nPacketSend;
    }

    /**
     *
     * @return the packet factory
     * @throws TimeOutException
     */
    PacketFactory getPacketFactory()throws TimeOutException {
        // m_PacketFactory is null after shutdown or close, so callers get a ConnectionException
        // rather than a stale factory.
        if (m_PacketFactory == null){
            final  String warning = "Connection to remote object has been terminated";
            logger.warn(warning);
            throw new ConnectionException(warning);
        }
        return  m_PacketFactory;
    }


    /**
     * make sure all related objects can be GC'ed
     */
    private void clearPointers() {
        m_Channel = null;
        m_ConnectionStore = null;
        m_PacketReceiver = null;
        m_DispatcherPool = null;
        m_PacketFactory = null;
    }

    @Override
    public void close() {
        // Flushes pending packets for at most 1000 ms before closing.
        shutdown(true,1000);
    }
}
