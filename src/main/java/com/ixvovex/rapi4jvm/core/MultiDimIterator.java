/*
 * Iterates over the tuples and values of a multidimensional view by reading them from a remote
 * iterator in numbered blocks. The blocks are requested ahead of the read position and collected
 * in the ring buffer of a MultiDimIteratorData, which both this class and the callback share.
 * next() walks through the current block and then waits for the next one. lowerBound() first
 * searches the blocks already cached, going backward and forward. If that fails, it starts a new
 * request cycle that asks the remote side for the blocks from the wanted tuple on. init() has to
 * be called before any navigation, because it sets up the ring buffer and the wrapped iterator.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.ITuple;
import com.ixvovex.aimmssdk.Tuple;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The R4A connection will call a Multi dimensional Iterator as follows:
 * <pre>
 * it-&gt;lowerBound(filledTuple);       // optional
 * while( it-&gt;next() ) {
 *  double value= it-&gt;asDouble();
 *  tup= it-&gt;tuple();
 * }
 * </pre>
 */

abstract class MultiDimIterator extends BaseViewIterator {

    private static Logger logger= LoggerFactory.getLogger( MultiDimIterator.class );

    /**
     * Iterator states: running, out of date because the underlying data changed after the iterator
     * last read it, and at end after an empty block was received.
     */
    static final int IS_RUNNING= 0;
    static final int IS_OUTOFDATE= 1;
    static final int IS_ATEND= 2;

    /**
     * The remote iterator that blocks are requested from, the callback that fills blocks, and the
     * shared block store; all three are set by init or the constructors and cleared by dtor.
     */
    protected com.ixvovex.rapi4jvm.generated.RAPI.IIterator m_Wrapped;
    protected MultiDimIteratorCallBack m_CallBack;
    protected MultiDimIteratorData m_ErrorHandler;

    protected int m_ItStat= IS_RUNNING;

    /**
     * One domain per free (non-fixed) dimension, in order; each domain's reference count was
     * raised when it was stored here.
     */
    protected BaseSet[] m_IndexDomains;
    protected int m_Dimension;

    protected int m_CurrentPosition= -1; // if no next has been called yet, we are not even at the first tuple
    /**
     * The block holding the current position; null before the first next(), after reaching the end
     * through next(), and after a reset.
     */
    protected DataBlockBase m_CurrentBlock= null;

    protected MultiDimView m_Parent;
    protected TupleImpl m_Tuple= null;
    protected ConstTuple m_TupleWrapper= null;
    /**
     * Version of the data that was current when this iterator was initialised or last reset;
     * setOutOfDate compares newer versions against it.
     */
    protected int m_DataVersion;

    protected Filter m_Filter= null;

    /**
     * Takes over the parent's domains and dimension unchanged, and copies the parent's filter if
     * there is one.
     */
    public MultiDimIterator( MultiDimView parent ) {
        if( parent.m_Filter!=null ) {
            m_Filter= new Filter( parent.m_Filter );
        }
        m_IndexDomains= parent.m_IndexDomains;
        m_Dimension= parent.m_Dimension;
        for( BaseSet set: m_IndexDomains ) {
            set.increaseRefCnt();
        }
        m_Parent= parent;
        m_ErrorHandler= new MultiDimIteratorData( parent.m_Session, parent.m_LogName );
    }

    /**
     * Builds the domains from the filter's free dimensions only, so the caller's dimension must
     * count exactly those. For example, with a 3-dimensional filter where dimension 1 is fixed,
     * entries 0 and 1 come from filter dimensions 0 and 2.
     */
    public MultiDimIterator( MultiDimView parent, Filter filter, int dimension ) {
        m_Filter= new Filter( filter );
        m_Dimension= dimension;
        m_Parent= parent;
        m_IndexDomains= new BaseSet[m_Dimension];
        int dim= 0;
        for( int d= 0; d<filter.getDimension(); d++ ) {
            if( ! filter.isFixed( d ) ) {
                if( filter.getDomain( d )!=null ) {
                    m_IndexDomains[dim]= (BaseSet)filter.getDomain( d );
                } else {
                    // A free dimension without its own filter domain falls back to the parent's
                    // domain at the same filter position d, not at the compacted index dim.
                    m_IndexDomains[dim]= parent.m_IndexDomains[d];
                }
                m_IndexDomains[dim++].increaseRefCnt();
            }
        }
        m_ErrorHandler= new MultiDimIteratorData( parent.m_Session, parent.m_LogName );
    }

    /**
     * Deactivates the callback first, so no new data is delivered. It then terminates the shared
     * data, which invalidates running requests and waits for fills in progress, and finally drops
     * the references.
     */
    @Override
    void dtor() throws InternalException {
        logger.trace( "{}: dtor",m_Parent.m_LogName );
        if( m_CallBack!=null ) {
            m_CallBack.deactivate();
        }
        m_ErrorHandler.terminate();
        m_Wrapped= null;
        m_CallBack= null;
        m_ErrorHandler= null;
        m_CurrentBlock= null;
        m_Parent= null;
        m_Tuple= null;
    }

    @Override
    public String toString() {
        StringBuilder sb= new StringBuilder();
        sb.append( m_Parent.m_Admin.getName() );
        if( m_Filter!=null ) {
            sb.append( "'" );
        }
        if( m_CurrentBlock==null ) {
            // not currently on a tuple position
            sb.append( "(before first)" );
            return sb.toString();
        }
        if( m_ItStat==IS_OUTOFDATE ) {
            sb.append( "(out of date)" );
            return sb.toString();
        }
        if( m_ItStat==IS_ATEND ) {
            sb.append( "(at end)" );
            return sb.toString();
        }
        // Fills m_Tuple from the current block position, so that the loops below read current
        // element numbers.
        tuple();
        if( m_Filter==null ) {
            // view over whole set
            sb.append( m_Tuple.toString() );
            sb.append( ": " );
            sb.append( valueToString() );
            return sb.toString();
        } else {
            sb.append( "(" );
            int my_d= 0; // dimension of set so far
            for( int d= 0; d<m_Filter.getDimension(); d++ ) {
                if( d>0 ) {
                    sb.append( "," );
                }
                if( m_Filter.isFixed( d ) ) {
                    sb.append( "@" );
                    sb.append( m_Filter.getElement( d ).toString() );
                } else {
                    // my_d advances only on free dimensions, because m_Tuple holds just those.
                    sb.append( m_Tuple.getElement( my_d++ ).toString() );
                }
            }
            sb.append( "): " );
            sb.append( valueToString() );
            return sb.toString();
        }
    }
    abstract protected String valueToString();

    /**
     * Must run before next or lowerBound: nBlocks sizes the ring, and nBlocksAhead sets how many
     * blocks are requested beyond the read position.
     */
    void init( com.ixvovex.rapi4jvm.generated.RAPI.IIterator it, MultiDimIteratorCallBack cb, int nBlocks, int nBlocksAhead, int dataVersion ) {
        m_Wrapped= it;
        m_CallBack= cb;
        m_DataVersion= dataVersion;
        m_ErrorHandler.init( nBlocks, nBlocksAhead, m_Dimension );
    }

    @Override
    void parentClosed() throws InternalException {
        if( m_Tuple!=null ) {
            m_Tuple.internalClose();
        }
        // Filter and domains are released only when a filter exists, as in close().
        if( m_Filter!=null ) {
            m_Filter.close();
            for( int d= 0; d<m_Dimension; d++ ) {
                m_IndexDomains[d].internalClose();
            }
        }
    }

    @Override
    void setOutOfDate( int dataVersion ) {
        // A negative version, or any version above the one read, marks the iterator out of date.
        // For example, with m_DataVersion 5, version 6 or -1 marks it, while version 5 leaves the
        // state unchanged.
        if( dataVersion<0 || dataVersion>m_DataVersion ) {
            m_ItStat= IS_OUTOFDATE;
        }
    }

    void setRunning() {
        if( m_ItStat!=IS_RUNNING ) {
            logger.trace( "{}: setRunning()",m_Parent.m_LogName );
            m_ItStat= IS_RUNNING; 
        }
    }

    /**
     * Closes the remote iterator, releases owned objects and unregisters from the parent; an
     * InternalException is passed to the error handler instead of being thrown.
     */
    @Override
    public void close() {
        logger.info( "{}: close()",m_Parent.m_LogName );
        try {
            m_Wrapped.close();
            if( m_Tuple!=null ) {
                m_Tuple.internalClose();
            }
            if( m_Filter!=null ) {
                m_Filter.close();
                for( int d= 0; d<m_Dimension; d++ ) {
                    m_IndexDomains[d].internalClose();
                }
            }
            m_Parent.removeIterator( this );
        } catch( InternalException ex ) {
            m_ErrorHandler.handleException( ex );
        }
    }

    @Override
    public ITuple createTuple() {
        logger.trace( "{}: createTuple()",m_Parent.m_LogName );
        return new TupleImpl( m_Parent.m_Session, m_Dimension, m_IndexDomains );
    }

    /**
     * True only if every element number lies in the domain of its dimension; an InternalException
     * while reading the tuple also yields false.
     */
    @Override
    public boolean tupleValid( ITuple tup ) {
        logger.trace( "{}: tupleValid()",m_Parent.m_LogName );
        BaseTuple impl= (BaseTuple)tup;
        try {
            for( int i= 0; i<m_Dimension; i++ ) {
                if( !m_IndexDomains[i].inSet( impl.internalGetElement( i ).getElementNr() ) ) {
                    return false;
                }
            }
        } catch( InternalException ex ) {
            return false;
        }
        return true;
    }

    @Override
    public int getDimension() {
        return m_Dimension;
    }

    /**
     * prepareBlocks returns how many blocks are still missing for read-ahead; a zero or negative
     * count sends no request. Each request is tagged with the current cycle number, so data from
     * older cycles is dropped.
     */
    void requestBlocks( boolean onOld ) {
        int numberOfRequests= m_ErrorHandler.prepareBlocks( onOld );
        while( numberOfRequests>0 ) {
            logger.debug( "{}: wrapped.requestNextBlock(reqNr{})",m_Parent.m_LogName,m_ErrorHandler.m_RequestCycleNr );
            m_Wrapped.requestNextBlock( m_ErrorHandler.m_RequestCycleNr );
            numberOfRequests--;
        }
    }
        
    /**
     * Starts a fresh request cycle and asks the remote iterator to reset. The data version it
     * returns replaces m_DataVersion, which clears the out-of-date condition.
     */
    private  void internalReset() throws InternalException {
        m_CurrentBlock= null;
        m_CurrentPosition= -1;
        m_Parent.m_Admin.prepareForRead();
        setRunning();
        reset res= new reset( m_ErrorHandler.reset() );
        m_ErrorHandler.safeCall( res );
        m_DataVersion= res.m_dataVersion.get(); 
    }
    @Override
    public void reset() {
        logger.debug( "{}: reset()",m_Parent.m_LogName );
        try {
            internalReset();
        } catch( InternalException ex ) {
            m_ErrorHandler.handleException( ex );
        }
    }

    /**
     * Out-of-date and at-end iterators report a local error and return false without moving.
     */
    @Override
    public boolean next() {
        logger.trace( "{}: next()",m_Parent.m_LogName );
        try {
            if( m_ItStat==IS_OUTOFDATE ) {
                m_ErrorHandler.localError( IxvovexMessageCode.AM_Runtime, "Iterator out of date." );
                return false;
            } else if( m_ItStat==IS_ATEND ) {
                m_ErrorHandler.localError( IxvovexMessageCode.AM_InvalidUse, "Iterator already at end." );
                return false;
            } else {
                // The increment runs only when a block exists. For example, in a block of size 3
                // at position 2 the position becomes 3, which is not below 3, so the next block is
                // fetched.
                if( m_CurrentBlock!=null && ++m_CurrentPosition<m_CurrentBlock.getSize() ) {
                    return true;
                }
                // Tops up read-ahead before waiting; passing true asks for one extra block,
                // because the block about to be consumed counts as well.
                requestBlocks( true );
                m_CurrentPosition= 0;    // indicates that we have the first tuple 
                // Advances the sequence number and blocks, up to the session timeout, until the
                // block with that number arrives.
                DataBlockBase newBlock= m_ErrorHandler.newBlock( m_Parent.m_Session.getTimeout() );
                if( newBlock.getSize() > 0 ) {
                    m_CurrentBlock= newBlock;
                    return true;
                } else {
                    // No block is current at the end; lowerBound steps back to the last one.
                    m_CurrentBlock= null;
                    m_ItStat= IS_ATEND;
                }
            }
        } catch( InternalException ex ) {
            m_ErrorHandler.handleException( ex );
        }
        return false;
    }
    
    /**
     * Copies the caller's tuple into the iterator's own tuple and searches from there.
     */
    public boolean lowerBound( Tuple tuple ) {
        try {
            setToMyTuple( tuple );
            return lowerBound( m_Tuple );
        } catch( InternalException ex ) {
            m_ErrorHandler.handleException( ex );
        }
        return false;
    }

    /**
     * Positions on the given tuple or, if it is absent, on the first tuple after it. Returns false
     * when no such tuple exists.
     */
    public boolean lowerBound( ITuple tuple ) {
        logger.trace( "{}: lowerBound({})",m_Parent.m_LogName, tuple );
        try {
            if( m_ItStat==IS_OUTOFDATE ) {
                internalReset();
            } else if( m_ItStat==IS_ATEND ) {
                // After next() hit an empty block, stepping back one sequence number restores the
                // last non-empty block as the starting point of the search.
                assert m_CurrentBlock==null || m_CurrentBlock.getSize()==0;
                m_CurrentBlock= m_ErrorHandler.cyclicPrevBlock();
                setRunning();
            }
            // Converts the tuple to element numbers, the form in which blocks store tuples.
            BaseTuple tupimpl= (BaseTuple)tuple;
            int[] tup= new int[m_Dimension];
            for( int i= 0; i < m_Dimension; i++ ) {
                tup[i]= tupimpl.internalGetElement( i ).getElementNr();
            }
            cache:
            if( m_CurrentBlock!=null ) {
                //first check if we are already beyond the required tuple
                m_CurrentPosition= m_CurrentBlock.search( tup );
                // search returns a position inside the block, TUPLE_BEFORE if the tuple precedes
                // the block, or TUPLE_AFTER if it follows it.
                if( m_CurrentPosition>=0 ) {
                    // we have the tuple
                    return true;
                } else if( m_CurrentPosition== DataBlockBase.TUPLE_BEFORE ) {
                    // search for tuple in previous blocks
                    do {
                        // A null block means the previous sequence number is no longer cached, so
                        // the search falls back to the remote request below.
                        m_CurrentBlock= m_ErrorHandler.cyclicPrevBlock();
                        if( m_CurrentBlock==null ) {
                            break cache; // non cached blocks available any more
                        }
                        m_CurrentPosition= m_CurrentBlock.search( tup );
                        if( m_CurrentPosition>=0 ) { // we have the tuple in a previous block
                            return true;
                        }
                    } while( m_CurrentPosition!= DataBlockBase.TUPLE_AFTER ); // keep seacrhing if you can
                    // The tuple lies between this block and the next one, so the iterator moves
                    // forward one block and rests on its first tuple, which is the lower bound.
                    m_CurrentBlock= m_ErrorHandler.cyclicNextBlock();  //return to last block
                    m_CurrentPosition= 0;
                    return true;
                } else {
                    assert m_CurrentPosition== DataBlockBase.TUPLE_AFTER; // we have not reached that point yet. Search farward in the cache
                    // Walks forward through cached blocks. A null block ends the loop and falls
                    // through to the remote search.
                    do {
                        m_CurrentBlock= m_ErrorHandler.cyclicNextBlock();
                        if( m_CurrentBlock==null ) {
                            break;
                        }
                        // An empty block marks the end, so the iterator steps back to keep the
                        // last real block current.
                        if( m_CurrentBlock.getSize()==0 ) {
                            m_CurrentBlock= m_ErrorHandler.cyclicPrevBlock();  // do not destroy the last block
                            m_ItStat= IS_ATEND;
                            return false;
                        }
                        m_CurrentPosition= m_CurrentBlock.search( tup );
                        if( m_CurrentPosition>=0 ) { // we found the tuple
                            // Read-ahead is topped up without the extra block, since the found
                            // block is already in use.
                            requestBlocks( false );
                            return true;
                        }
                        if( m_CurrentPosition== DataBlockBase.TUPLE_BEFORE ) {
                            m_CurrentPosition= 0;
                            requestBlocks( false );
                            return true;
                        }
                        assert m_CurrentPosition==DataBlockBase.TUPLE_AFTER; // still, keep looking
                    } while( true );
                }
            }
            // no usable cache. Request blocks iterator needed. This basically resets the counters, but does not change iterator status.
            int newCycleNr= m_ErrorHandler.reset();
            // After reset the sequence number is -1, so this asks for nBlocksAhead+1 blocks
            // starting from the searched tuple.
            int numberOfRequests= m_ErrorHandler.prepareBlocks( true );
            m_Wrapped.requestSearchBlocks( newCycleNr, numberOfRequests, tup );
            DataBlockBase newBlock= m_ErrorHandler.newBlock( m_Parent.m_Session.getTimeout() );
            if ( newBlock == null ) {
                // can still be null if reset, (terminate) or interrupted
                return false;
            }
            // An empty first block means no tuple at or after the one searched for.
            if ( newBlock.getSize() <= 0) {
                m_ItStat= IS_ATEND;
                return false;
            }
            m_CurrentBlock= newBlock;
            m_CurrentPosition= 0;
            return true;
        } catch( InternalException ex ) {
            m_ErrorHandler.handleException( ex );
        }
        return false;
    }
    
    MultiDimIteratorData getIteratorData() {
        return m_ErrorHandler;
    }

    @Override
    public void getTuple( ITuple tuple ) {
        logger.trace( "{}: getTuple",m_Parent.m_LogName );
        try {
            onPosition();
            BaseTuple ti= (BaseTuple)tuple;
            // getTuplePos gives the offset of the current tuple in the block's flat element array,
            // where m_Dimension consecutive numbers make up one tuple.
            int elementpos= m_CurrentBlock.getTuplePos( m_CurrentPosition );
            for( int i= 0; i<m_Dimension; i++ ) {
                ti.internalGetElement( i ).setElementNr( m_CurrentBlock.m_Tuples[elementpos+i] );
            }
        } catch( InternalException ex ) {
            m_ErrorHandler.handleException( ex );
        }
    }

    /**
     * Returns a read-only wrapper around one shared tuple object, which each call overwrites;
     * callers that need to keep a tuple must copy it, for example with getTuple.
     */
    @Override
    public ITuple tuple() {
        logger.trace( "{}: tuple",m_Parent.m_LogName );
        try {
            onPosition();
            if( m_Tuple==null ) {
                m_Tuple= new TupleImpl( m_Parent.m_Session, m_Dimension, m_IndexDomains );
                m_TupleWrapper= new ConstTuple( m_Tuple );
            }
            int elementpos= m_CurrentBlock.getTuplePos( m_CurrentPosition );
            for( int i= 0; i<m_Dimension; i++ ) {
                m_Tuple.internalGetElement( i ).setElementNr( m_CurrentBlock.m_Tuples[elementpos+i] );
            }
            return m_TupleWrapper;
        } catch( InternalException ex ) {
            m_ErrorHandler.handleException( ex );
        }
        return null;
    }

    /**
     * Reports an error when there is no current block or the data is out of date; it does not
     * check for the at-end state.
     */
    void onPosition() throws InternalException {
        if( m_CurrentBlock==null ) {
            m_ErrorHandler.localError( IxvovexMessageCode.AM_InvalidUse, "Not currently on position." );
        }
        if( m_ItStat==IS_OUTOFDATE ) {
            m_ErrorHandler.localError( IxvovexMessageCode.AM_Runtime, "Iterator out of date." );
        }
    }

    void setToMyTuple( Tuple arg ) throws InternalException {
        if( m_Tuple==null ) {
            m_Tuple= new TupleImpl( m_Parent.m_Session, m_Dimension, m_IndexDomains );
            m_TupleWrapper= new ConstTuple( m_Tuple );
        }
        m_Tuple.fromTuple( arg );
    }

    /**
     * These value getters pass the parent's value type to the error handler and return 0 or null.
     */
    @Override
    public double asDouble() {
        logger.trace( "{}: asDouble",m_Parent.m_LogName );
        m_ErrorHandler.eGetDouble( m_Parent.valuetype() );
        return 0.0;
    }

    @Override
    public int asInt() {
        logger.trace( "{}: asInt",m_Parent.m_LogName );
        m_ErrorHandler.eGetInt( m_Parent.valuetype() );
        return 0;
    }

    @Override
    public IElement asElement() {
        logger.trace( "{}: asElement-element",m_Parent.m_LogName );
        m_ErrorHandler.eGetElement( m_Parent.valuetype() );
        return null;
    }

    @Override
    public String asString() {
        logger.trace( "{}: asString",m_Parent.m_LogName );
        m_ErrorHandler.eGetString( m_Parent.valuetype() );
        return null;
    }
    /**
     * Wraps the remote reset so it can be run through safeCall. The remote call writes the new
     * data version into m_dataVersion, which keeps -1 if it does not write one.
     */
    class reset implements RapiCallCatch {

        AtomicReference<Integer> m_dataVersion= new AtomicReference<>();
        private final int m_requestNr;

        public reset( int requestNr ) {
            m_requestNr= requestNr;
            m_dataVersion.set( -1 );
        }

        @Override
        public void run( Status status )throws Exception{
            m_Wrapped.reset( m_requestNr, m_dataVersion, status );
        }

        @Override
        public String getFuncName() {
            return "reset";
        }
    }

}
