/*
 * Holds the block ring buffer that remote callback threads fill and the iterator thread reads,
 * coordinated by the inherited lock and condition. Each block has a sequence number and lives in
 * slot seqNr % nBlocks. A slot counts as valid only while its block's sequence number matches the
 * one being looked up. Each reset or terminate increments the request cycle number, so data
 * arriving for an older cycle is dropped. The callbacks take a slot's block out, fill it outside
 * the lock, and store it back with a signal that wakes waitForData.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MultiDimIteratorData extends GeneralDataReceiver {
    private static Logger logger= LoggerFactory.getLogger( MultiDimIteratorData.class );

    /**
     * The ring of blocks. For example, with 4 slots, sequence number 6 goes to slot 2. Invalidated
     * blocks keep their slot but have sequence number -1.
     */
    DataBlockBase[] m_DataBlocks;
    /**
     * The current cycle tag, the number of blocks requested so far in this cycle, and the sequence
     * number the reader is at (-1 before the first block).
     */
    int m_RequestCycleNr, m_nRequestedBlocks, m_CurrentSequenceNr;
    int m_nBlocks, m_nBlocksAhead; // nr blocks in total, nr blocks to request ahead
    private int m_nDimension;
    private int m_nActiveFillingThreads;
    
    public MultiDimIteratorData( Session session, String name ) {
        super(session, name);
        m_RequestCycleNr= 0;
        m_nRequestedBlocks= 0;
        m_CurrentSequenceNr= -1;
        m_nBlocks= m_nBlocksAhead= 0;
        m_nDimension= 0;
        m_nActiveFillingThreads= 0;
    }

    /**
     * On success this returns with the lock still held, and the caller must release it. Requests
     * from an older cycle and failing statuses return false with the lock released.
     */
    boolean startData( int requestNr, Status status ) {
        m_Lock.lock();
        if( requestNr<m_RequestCycleNr ) {
            m_Lock.unlock();
            return false;
        }
        if( ! setStatus_nolock( status ) ) {
            m_Lock.unlock();
            return false;
        }
        return true;
    }
    void onDoubleData( int requestNr, int seqNr, int[] tuples, double[] values, Status status ) {
        logger.info( "{}: onDoubleData(reqNr:{})",m_Name,requestNr );
        if( ! startData( requestNr, status ) ) {
            return;
        }
        // The slot is emptied while the block is being filled, so the reader never sees a
        // half-updated block.
        DoubleBlock myBlock= (DoubleBlock) m_DataBlocks[seqNr%m_nBlocks];
        m_DataBlocks[seqNr%m_nBlocks]= null;
        // Counts fills in progress, so terminate can wait for them before dropping the array.
        m_nActiveFillingThreads++;
        m_Lock.unlock();
        if( myBlock!=null ) {
            // An existing block is reused only if its capacity fits the values; otherwise a new
            // one is allocated.
            if( myBlock.getCapacity()<values.length ) {
                myBlock= new DoubleBlock( values.length, m_nDimension );
            }
        } else {
            myBlock= new DoubleBlock( values.length, m_nDimension );
        }
        myBlock.update( tuples, values, seqNr );
        m_Lock.lock();
        m_nActiveFillingThreads--;
        endData( requestNr, myBlock );
    }
    void onIntData( int requestNr, int seqNr, int[] tuples, int[] values, Status status ) {
        logger.info( "{}: onIntData(reqNr:{})",m_Name, requestNr );
        if( ! startData( requestNr, status ) ) {
            return;
        }
        IntBlock myBlock= (IntBlock) m_DataBlocks[seqNr%m_nBlocks];
        m_DataBlocks[seqNr%m_nBlocks]= null;
        m_nActiveFillingThreads++;
        m_Lock.unlock();
        if( myBlock!=null ) {
            if( myBlock.getCapacity()<values.length ) {
                myBlock= new IntBlock( values.length, m_nDimension );
            }
        } else {
            myBlock= new IntBlock( values.length, m_nDimension );
        }
        myBlock.update( tuples, values, seqNr );
        m_Lock.lock();
        m_nActiveFillingThreads--;
        endData( requestNr, myBlock );
    }
    void onStringData( int requestNr, int seqNr, int[] tuples, String[] values, Status status ) {
        logger.info( "{}: onStringData(reqNr:{})",m_Name, requestNr );
        if( ! startData( requestNr, status ) ) {
            return;
        }
        StringBlock myBlock= (StringBlock) m_DataBlocks[seqNr%m_nBlocks];
        m_DataBlocks[seqNr%m_nBlocks]= null;
        m_nActiveFillingThreads++;
        m_Lock.unlock();
        if( myBlock!=null ) {
            if( myBlock.getCapacity()<values.length ) {
                myBlock= new StringBlock( values.length, m_nDimension );
            }
        } else {
            myBlock= new StringBlock( values.length, m_nDimension );
        }
        myBlock.update( tuples, values, seqNr );
        m_Lock.lock();
        m_nActiveFillingThreads--;
        endData( requestNr, myBlock );
    }

    /**
     * Called with the lock held. It stores the block only if the cycle is still current, but
     * always signals and unlocks, so waiters recheck either way.
     */
    void endData( int requestNr, DataBlockBase block ) {
        if( requestNr==m_RequestCycleNr ) {
            m_DataBlocks[block.m_SequenceNr%m_nBlocks]= block;
        }
        m_Condition.signal();
        m_Lock.unlock();
    }
    void init( int nBlocks, int nBlocksAhead, int nDimension ) {
        logger.trace( "{}: init",m_Name );
        m_Lock.lock();
        m_nBlocks= nBlocks;
        m_nBlocksAhead= nBlocksAhead;
        m_nDimension= nDimension;
        m_DataBlocks= new DataBlockBase[nBlocks];
        m_Lock.unlock();
    }
    /**
     * Incrementing the cycle makes fills still in progress discard their result. The array is
     * dropped only after all active fills have finished.
     */
    void terminate() throws InternalException {
        logger.trace( "{}: terminate",m_Name );
        m_Lock.lock();
        m_RequestCycleNr++;  // will abort any ongoing request
        while( m_nActiveFillingThreads!=0 ) {
            waitSafe();
        }
        m_DataBlocks= null;
        m_Lock.unlock();
    }
    /**
     * Returns the new cycle number. Existing blocks are kept for reuse, but their sequence numbers
     * are set to -1 so that no lookup matches them.
     */
    int reset() {
        logger.trace( "{}: reset",m_Name );
        int ret;
        m_Lock.lock();
        ret= ++m_RequestCycleNr;  // will abort any ongoing request
        m_Lock.unlock();  // allow for relaxation
        resetError();
        m_Lock.lock();
        for( int i= 0; i<m_nBlocks; i++ ) {
            if( m_DataBlocks[i]!=null ) {
                m_DataBlocks[i].m_SequenceNr= -1;  // invalidate all blocks
            }
        }
        m_nRequestedBlocks= 0;
        m_CurrentSequenceNr= -1;
        m_Lock.unlock();
        return ret;
    }

    /**
     * Advances the read sequence number even when it returns null. A null result means the next
     * block is not cached in this cycle.
     */
    DataBlockBase cyclicNextBlock(){
        logger.trace( "{}: cyclicNextBlock",m_Name );
        m_Lock.lock();
        m_CurrentSequenceNr++;
        DataBlockBase block= m_DataBlocks[m_CurrentSequenceNr%m_nBlocks];
        m_Lock.unlock(); // allow for relaxation
        if( (block!=null) && (block.m_SequenceNr==m_CurrentSequenceNr) ) {
            return block;
        } else {
            return null;
        }
    }
    
    /**
     * Advances the sequence number and waits until dataReceived sees a block with that number in
     * its slot, or until the timeout ends.
     */
    DataBlockBase newBlock( int timeout ) throws InternalException {
        m_CurrentSequenceNr++;
        waitForData( timeout, "data for the iterator" );
        DataBlockBase newblock= m_DataBlocks[m_CurrentSequenceNr%m_nBlocks];
        assert( newblock!=null && newblock.m_SequenceNr==m_CurrentSequenceNr );
        return newblock;
    }

    @Override
    boolean dataReceived() {
        DataBlockBase newblock= m_DataBlocks[m_CurrentSequenceNr%m_nBlocks];
        return newblock!=null && newblock.m_SequenceNr==m_CurrentSequenceNr ;
    }
    
    /**
     * Adding nBlocks keeps the index non-negative, because Java's % keeps the sign. For example,
     * -1 with 4 slots gives slot 3.
     */
    DataBlockBase cyclicPrevBlock(){
        m_Lock.lock();
        m_CurrentSequenceNr--;
        DataBlockBase block= m_DataBlocks[ (m_CurrentSequenceNr+m_nBlocks)%m_nBlocks ];
        m_Lock.unlock();
        if( (block!=null) && (block.m_SequenceNr==m_CurrentSequenceNr) ) {
            return block;
        } else {
            return null;
        }
    }
    /**
     * Needed blocks are the current sequence number plus the read-ahead plus one, and one more
     * when onOld is true. For example, after a reset (current -1), with 2 ahead and onOld, that is
     * 3 blocks, so 3 requests if none were requested yet.
     */
    int prepareBlocks( boolean onOld ){
        int nRequiredBlocks= m_CurrentSequenceNr+m_nBlocksAhead+1;
        if( onOld ){
            nRequiredBlocks++;
        }
        int numberOfRequests= nRequiredBlocks-m_nRequestedBlocks;
        m_Lock.lock();
        while( m_nRequestedBlocks<nRequiredBlocks ) {
            int blocknr= m_nRequestedBlocks%m_nBlocks;
            // you need to clear the old blocks, as far there nobody is reading in these since it is a new request cycle.
            if( m_DataBlocks[blocknr]!=null ) {
                m_DataBlocks[blocknr].m_SequenceNr= -1;
            }
            m_nRequestedBlocks++;
        }
        m_Lock.unlock();
        return numberOfRequests;
    }
}
