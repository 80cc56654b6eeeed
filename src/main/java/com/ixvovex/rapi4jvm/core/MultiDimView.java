package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.DataType;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.IIterator;
import com.ixvovex.aimmssdk.ISetData;
import com.ixvovex.aimmssdk.ITuple;
import com.ixvovex.aimmssdk.Tuple;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for the multi-dimensional views. It maps the free positions of an optional filter onto the
 * view's own dimensions and creates the block-prefetching iterators over the host data.
 */
abstract class MultiDimView extends BaseView
{
    ////////////////////////////////////////////////////////////////////////////
    // DESCRIPTION
    // This class is an abstract base class for the MultiDim*View classes.
    // This class also has the means to create iterators.
    ////////////////////////////////////////////////////////////////////////////

    private static Logger logger = LoggerFactory.getLogger(MultiDimView.class);

    static final int MAX_DIM = 32;

    int m_Dimension = 0;
    protected DataCallBack m_DataCallBack;
    protected ElementSpace m_ElementSpaces[];
    protected BaseSet m_IndexDomains[];
    protected TupleImpl m_Tuple = null;
    protected ConstTuple m_TupleWrapper = null;
    protected BufferBase m_Buffer = null;

    public MultiDimView(IData wrapped,
                        MultiDimAdmin admin,
                        Filter filter,
                        DataCallBack cb,
                        int dimension)
    {
        super(wrapped,admin,filter);
        m_DataCallBack = cb;
        m_Dimension = dimension;
        m_ElementSpaces = new ElementSpace[m_Dimension];
        m_IndexDomains = new BaseSet[m_Dimension];

        // dim counts only the positions the filter leaves free, so view dimension d matches the
        // d-th non-fixed admin dimension. With admin dimension 4 and positions 1 and 3 fixed, view
        // dimensions 0 and 1 come from admin dimensions 0 and 2.
        int dim = 0;
        if (null != m_Filter)
        {
            for (int d=0; d < m_Admin.m_Dimension; ++d)
            {
                if(!m_Filter.isFixed(d))
                {
                    // A domain given by the filter for that position takes precedence over the
                    // admin's index domain.
                    if (null == m_Filter.getDomain(d))
                    {
                        m_IndexDomains[dim] = m_Admin.m_IndexDomains[d];
                    }
                    else
                    {
                        m_IndexDomains[dim] = (BaseSet) m_Filter.getDomain(d);
                    }
                    // Every domain stored here gets internalClose called on it in internalClose,
                    // one per view dimension.
                    m_IndexDomains[dim].increaseRefCnt();
                    m_ElementSpaces[dim] = m_IndexDomains[dim].m_ElementSpace;
                    dim++;
                }
            }
        }
    }

    @Override
    void dtor()
        throws InternalException
    {
        logger.trace("{}: dtor",m_LogName);

        m_DataCallBack.deactivateIfFinished();
        m_DataCallBack = null;
        m_ElementSpaces = null;
        m_IndexDomains = null;
        m_Tuple = null;
        m_Buffer = null;

        super.dtor();
    }

    abstract  MultiDimIterator newIter(Filter filter, int dimension);
    abstract  int valueSize();
    
    IData getWrapped()
    {
        return m_Wrapped;
    }

    /**
     * Looks up a single value by element numbers. The tuple must be a BaseTuple with at least
     * m_Dimension elements, and any other ITuple fails the cast.
     */
    class finder implements RapiCallCatch
    {
        Value m_Value = new Value();
        int[] m_ElementTuple;

        public finder(ITuple tup,
                      int type)
        {
            m_Value.type = type;
            BaseTuple ti = (BaseTuple)tup;
            m_ElementTuple = new int[m_Dimension];
            for (int d=0; d < m_Dimension; d++)
                m_ElementTuple[d] = ti.internalGetElement(d).getElementNr();
        }

        @Override
        public void run(Status status)
            throws Exception
        {
            logger.info("{}: wrapped.find()",m_LogName);
            m_Wrapped.find(m_ElementTuple, m_Value, status);
        }

        @Override
        public String getFuncName()
        {
            return "find";
        }
    }

    @Override
    public void close()
    {
        logger.info("{}: close",m_LogName);
        // Order matters here. If this view is the current writer, its pending writes are flushed
        // before its buffer is detached from the admin. The wrapped handle is closed and cleared
        // before the view is removed from the admin.
        try
        {
            if (null != m_Buffer)
            {
                if (this == m_Admin.m_CurrentWriter)
                    m_Admin.flushWriter();
                m_Admin.removeBuffer(m_Buffer);
            }
            internalClose();

            m_Admin.m_Shared.closeRapiData(m_Wrapped);
            m_Wrapped = null;
            m_Admin.removeView(this);
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    void internalClose()
        throws InternalException
    {
        // The domains and the lazily made tuple are closed only after the base class has closed.
        super.internalClose();

        // assert: we can do this, because we reset the buffer in view::empty()
        if (null != m_Buffer)
            assert m_Buffer.getCard() == 0;

        for(int i=0; i<m_Dimension; i++)
            m_IndexDomains[i].internalClose();
        if (null != m_Tuple)
            m_Tuple.internalClose();
    }

    // helper classes
    class OpenIteratorCatch implements RapiCallCatch
    {
        com.ixvovex.rapi4jvm.generated.RAPI.IIterator m_rit = null;
        MultiDimIteratorCallBack m_cb;
        AtomicReference<Integer> m_retrievedBS = new AtomicReference<Integer>();
        AtomicReference<Integer> m_dataVersion = new AtomicReference<Integer>();
        /**
         * Defaults to the full view dimension. The filtered variant replaces it with the number of
         * dimensions its filter leaves free.
         */
        int dim = m_Dimension;

        public OpenIteratorCatch(int tuplesAhead)
        {
            m_retrievedBS.set(tuplesAhead);
            m_dataVersion.set(-1);
        }

        @Override
        public void run(Status status)
            throws Exception
        {
            m_rit = m_Wrapped.openIterator(
                        m_cb,
                        m_retrievedBS,
                        m_dataVersion,
                        status);
        }

        @Override
        public String getFuncName()
        {
            return "openIterator";
        }
    }

    class OpenViewedIteratorCatch extends OpenIteratorCatch
    {
        com.ixvovex.rapi4jvm.generated.RAPI.Filter rapifilter;

        public OpenViewedIteratorCatch(int tuplesAhead)
        {
            super(tuplesAhead);
            rapifilter = new com.ixvovex.rapi4jvm.generated.RAPI.Filter();
        }

        /**
         * The filter is translated against the admin's index domains, so the asserts require that
         * this view, its admin and the main view share the same domain array. The return value is
         * the number of free dimensions.
         */
        public void setFilter(Filter filter)
            throws InternalException
        {
            assert( m_Admin.m_Main.m_IndexDomains == m_IndexDomains );
            assert( m_Admin.m_IndexDomains == m_Admin.m_Main.m_IndexDomains );
            dim = filter.createRapiFilter(m_Admin.m_IndexDomains, rapifilter);
        }

        @Override
        public void run(Status status)
            throws Exception
        {
            m_rit = m_Wrapped.openFilteredIterator(
                        m_cb,
                        rapifilter,
                        m_retrievedBS,
                        m_dataVersion,
                        status);
        }
    }


   /**
    * Every pending change in the session is flushed before the host iterator is opened. A filter
    * that fixes every position yields dimension 0 and is served by a scalar iterator, which skips
    * the host iterator altogether.
    */
   IIterator createIter(int tuplesAhead, Filter filter)
    {
        // Default when the host keeps the requested block size: the filled block plus one more.
        int blocks = 2;

        OpenIteratorCatch oic;
        try
        {
            m_Admin.m_Session.flushAll(true, -1);

            if (null == filter)
                oic = new OpenIteratorCatch(tuplesAhead);
            else
            {
                oic = new OpenViewedIteratorCatch(tuplesAhead);
                ((OpenViewedIteratorCatch)oic).setFilter(filter);

                if ( 0 == oic.dim )
                {
                    ScalarViewIterator ret = m_Admin.createScalarIterator(filter, ((OpenViewedIteratorCatch)oic).rapifilter);
                    m_Iterators.add(ret);
                    return ret;
                }
            }
        }
        catch (InternalException iex)
        {
            m_ErrorHandler.handleException(iex);
            return null;
        }

        MultiDimIterator iter = newIter(filter, oic.dim);
        oic.m_cb = new MultiDimIteratorCallBack(iter.getIteratorData());
        try
        {
            // The callback is activated before the host call so it is in place when the iterator
            // is opened. On failure it is deactivated and any iterator already opened is closed.
            m_Admin.m_Session.getCore().activate(oic.m_cb);
            m_ErrorHandler.safeCall( oic );

            if (oic.m_retrievedBS.get() > tuplesAhead)
            {
                m_ErrorHandler.localError(
                    IxvovexMessageCode.AM_Internal,
                    "Host returned an unexpected blocksize: " + oic.m_retrievedBS.get() + ". Expected something smaller or equal " + tuplesAhead + ".");
            }

            // First block is already filled, the rest will be calculated.
            int blocksahead = 1;
            // Ceiling division gives the number of host blocks needed to cover tuplesAhead, plus
            // one extra block. For tuplesAhead 100 and host block size 30, blocksahead = 99/30 + 1
            // = 4 and blocks = 5.
            if (oic.m_retrievedBS.get() < tuplesAhead)
            {
                blocksahead = (tuplesAhead-1)/oic.m_retrievedBS.get() + 1;
                blocks = 1+blocksahead;
            }
            iter.init(oic.m_rit,oic.m_cb,blocks,blocksahead,oic.m_dataVersion.get());

            m_Iterators.add(iter);
            return iter;
        }
        catch (InternalException ex)
        {
            oic.m_cb.deactivate();
            if (null != oic.m_rit)
                oic.m_rit.close();
            m_ErrorHandler.handleException(ex);
            return null;
        }
    }


    /**
     * Create iterator to iterate over all tuples.
     *
     */
    @Override
    public IIterator createIterator()
    {
        logger.info("{}: createIterator()",m_LogName);
        // 100 tuples ahead is the default prefetch size.
        return createIter(100, null);
    }

    /**
     * Create iterator to iterate over all tuples. The parameter controls the
     * amount of tuples that is fetched before retrieving the next block of
     * tuples. The amount of data hold by the iterator is proportional to the
     * value of tuplesAhead. This value is not guaranteed to be exactly used.
     *
     * @param tuplesAhead amount of tuples to prepare after the current tuple.
     */
    @Override
    public IIterator createIterator(int tuplesAhead)
    {
        logger.info("{}: createIterator({})",
               m_LogName,
               tuplesAhead);
          // Zero or negative values are reported as invalid use and no iterator is created.
          if (tuplesAhead > 0)
              return createIter(tuplesAhead, null);
          else
          {
              m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse,
                                   "TuplesAhead must be a positive number.");
              return null;
          }
    }

    @Override
    boolean onChanged(int dataVersion)
    {
        logger.debug("{}: onChanged()",m_LogName);
        super.onChanged(dataVersion);
        // -1 marks the cardinality as unknown. getCardinality then asks the host again on its next
        // call.
        m_Card = -1;// cardinality of this view is unknown
        return true;
    }

    /**
     * This method allows querying the number of tuples in this data view.
     *
     */
    @Override
    public int getCardinality()
    {
        logger.trace("{}: getCardinality()",m_LogName);
        try
        {
            // prepareForRead runs before the cached count is checked. The count is fetched from
            // the host only when it is -1, and -1 is also the return value when an error is
            // handled.
            m_Admin.prepareForRead();
            if (m_Card == -1)
            {
                CardCall cc = new CardCall();
                m_ErrorHandler.safeCall(cc);
            }
            return m_Card;
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
            return -1;
        }
    }

    /**
     * This method returns the type of data that this data view contains. This
     * is not necessarily the final data type on which the host side mechanism
     * may operate.
     *
     */
    @Override
    public DataType getType()
    {
        logger.trace("{}: getType()",m_LogName);
        return DataType.tMultiDimensional;
    }

    /**
     * Determine the dimension of this multi-dimensional data view.
     *
     */
    @Override
    public int getDimension()
    {
        logger.trace("{}: getDimension()",m_LogName);
        return m_Dimension;
    }

    /**
     * Check if the supplied tuple is compatible with this multi-dimensional
     * data view. This means that the dimension of the supplied tuple equals the
     * dimension of this data view and that also the element regions (i.e. the
     * set, index domains, of those elements) in that tuple correspond with the
     * element regions in this data view.
     *
     * @param tup Tuple to check for compatibility
     */
    @Override
    public boolean tupleCompatible(ITuple tup)
    {
        logger.trace("{}: tupleCompatible({})",
               m_LogName,
               ((BaseTuple)tup).toLogString());
          // Compatibility compares element spaces by identity, dimension by dimension. It does not
          // check whether the elements are members of the domains, which tupleValid does.
          if (tup.getDimension() != m_Dimension) return false;
          BaseTuple impl = (BaseTuple)tup;
          for (int i=0; i < m_Dimension; i++)
          {
              if (m_ElementSpaces[i] !=
                  impl.internalGetElement(i).getSet().getElementSpace())
                  return false;
          }
          return true;
    }

    /**
     * Check if the supplied tuple is compatible and valid within this
     * multi-dimensional data view. This means that each element in the tuple
     * must also belong to the current element values of the corresponding index
     * domains of this view's set.
     *
     * @param tup Tuple to check validity
     */
    @Override
    public boolean tupleValid(ITuple tup)
    {
        logger.trace("{}: tupleValid({})",
               m_LogName,
               ((BaseTuple)tup).toLogString());
          BaseTuple impl = (BaseTuple)tup;
          try
          {
              // Each element number must be in the index domain of its own view dimension. The
              // first one missing ends the check with false.
              for (int i=0; i<m_Dimension; i++)
                  if (!m_IndexDomains[i].inSet(impl.internalGetElement(i).getElementNr()))
                      return false;
              return true;
          }
          catch (InternalException ex)
          {
              m_ErrorHandler.handleException(ex);
              return false;
          }
    }

    /**
     * Get the index domain for a particular dimension. The returned index
     * domain is guaranteed to be of the same dimension as this multi-dimensional
     * data view.
     *
     * @param dimension which index domain to get
     */
    @Override
    public ISetData getIndexDomain(int dimension)
    {
        logger.trace("{}: getIndexDomain({})",
               m_LogName,
               dimension);
        try
        {
            // Valid dimensions run from 0 to m_Dimension - 1. Anything outside that range is
            // reported and gives null.
            if (dimension < 0 || dimension >= m_Dimension)
            {
                m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Not a correct dimension.");
                return null;
            }
            return m_IndexDomains[dimension];
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
            return null;
        }
    }

    /**
     * Create a tuple that is compatible with this multi-dimensional data view.
     * The returned tuple is guaranteed to have the same dimension as this data
     * view, and the corresponding elements of the tuple can have all the
     * elements from the associated index domain.
     *
     */
    @Override
    public ITuple createTuple()
    {
        logger.trace("{}: createTuple()",
               m_LogName);
        return new TupleImpl(m_Session, m_Dimension, m_IndexDomains);
    }

    /**
     * Empty all data from this multi-dimensional data view.
     *
     */
    @Override
    public void empty()
    {
        try
        {
            // Buffered writes are discarded and their buffer is detached even when the view is
            // already known to be empty. Only the host call is skipped in that case.
            m_Admin.errorIfReadOnly();
            if (null != m_Buffer)
            {
                m_Buffer.clear();
                m_Admin.removeBuffer(m_Buffer);
                m_Buffer.dtor();
            }
            // m_Card is 0 only after frontendSetEmpty, so the host is not asked to empty data it
            // already reports as empty.
            if (m_Card == 0)
                return;

            m_Admin.prepareForSyncWrite();
            EmptyCall ec = new EmptyCall();
            m_ErrorHandler.safeCall(ec);
            // getChangedData is called right after the synchronous empty.
            m_Admin.m_Session.getChangedData();
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    /**
     * Create an IElement for the data value contained in this multi-dimensional
     * data view.
     */
    @Override
    public IElement createElementValue()
    {
        // In this class each typed getter, setter, insert and setValues only hands valuetype() to
        // the matching error handler call. It stores nothing and returns 0 or null.
        logger.trace("{}: createElementValue()",m_LogName);
        m_ErrorHandler.eGetElement(valuetype());
        return null;
    }

    /**
     * Set a particular value to be associated with the supplied tuple for this
     * multi-dimensional data view. The value is double precision floating point.
     *
     * @param tup Tuple that identifies the location
     * @param val Value to set
     */
    @Override
    public void setValue(ITuple tup, double val)
    {
        logger.trace("{}: setvalue<reg,double>({})",m_LogName,((BaseTuple)tup).toLogString());
        m_ErrorHandler.eSetDouble(valuetype());
    }

    @Override
    public void setValue(Tuple tup, double val)
    {
        logger.trace("{}: setvalue<conv,double>({})",m_LogName,tup);
        m_ErrorHandler.eSetDouble(valuetype());
    }

    /**
     * Set a particular value to be associated with the supplied tuple for this
     * multi-dimensional data view. The value is integral.
     *
     * @param tup Tuple that identifies the location
     * @param val Value to set
     */
    @Override
    public void setValue(ITuple tup, int val)
    {
        logger.trace("{}: setvalue<reg,int>({})",m_LogName,((BaseTuple)tup).toLogString());
        m_ErrorHandler.eSetInt(valuetype());
    }

    @Override
    public void setValue(Tuple tup, int val)
    {
        logger.trace("{}: setvalue<conv,int>({})",m_LogName,tup);
        m_ErrorHandler.eSetInt(valuetype());
    }

    @Override
    public void setValue(ITuple tup, IElement val)
    {
        logger.trace("{}: setvalue<reg,elem>({})",m_LogName,((BaseTuple)tup).toLogString());
        m_ErrorHandler.eSetElement(valuetype());
    }
    
    @Override
    public void setValue(Tuple tup, IElement val)
    {
        logger.trace("{}: setvalue<conv,elem>({})",m_LogName,tup);
        m_ErrorHandler.eSetElement(valuetype());
    }

    /**
     * Set a particular value to be associated with the supplied tuple for this
     * multi-dimensional data view. The value is the name of an element in the
     * element space.
     *
     * @param tup Tuple that identifies the location
     * @param val Value to set
     */
    @Override
    public void setValue(ITuple tup, String val)
    {
        logger.trace("{}: setvalue<reg,string>({})",m_LogName,((BaseTuple)tup).toLogString());
        m_ErrorHandler.eSetString(valuetype());
    }

    @Override
    public void setValue(Tuple tup, String val)
    {
        logger.trace("{}: setvalue<conv,string>({})",m_LogName,tup);
        m_ErrorHandler.eSetString(valuetype());
    }

    /**
     * Add a tuple-value pair to the multi-dimensional data view.
     * If the data view already contains a value with the supplied tuple then it
     * will be overwritten.
     *
     * @param tup Tuple that identifies the location
     * @param val Value to be set
     */
    @Override
    public void insert(Tuple tup, double val)
    {
        logger.trace("{}: insert<double>({})", m_LogName, tup);
        m_ErrorHandler.eSetDouble( valuetype() );
    }

    @Override
    public void insert(Tuple tup, int val, boolean b)
    {
        logger.trace("{}: insert<int, b>({})", m_LogName, tup);
        m_ErrorHandler.eSetInt( valuetype() );
    }

    @Override
    public void insert(Tuple tup, int val)
    {
        logger.trace("{}: insert<int>({})", m_LogName, tup);
        m_ErrorHandler.eSetInt( valuetype() );
    }

    @Override
    public void insert(Tuple tup, IElement val)
    {
        logger.trace("{}: insert<elem>({})", m_LogName, tup);
        m_ErrorHandler.eSetElement( valuetype() );
    }

    @Override
    public void insert(Tuple tup, String val, boolean b)
    {
        logger.trace("{}: insert<str, b>({})", m_LogName, tup);
        m_ErrorHandler.eSetString( valuetype() );
    }

    @Override
    public void insert(Tuple tup, String val)
    {
        logger.trace("{}: insert<str>({})", m_LogName, tup);
        m_ErrorHandler.eSetString( valuetype() );
    }

    /**
     * The shared tuple is created on first use and then reused by both setToMyTuple and
     * insertToMyTuple.
     */
    void setToMyTuple(Tuple arg)
        throws InternalException
    {
        makeTuple();
        m_Tuple.fromTuple( arg );
    }

    private void makeTuple()
    {
        // The tuple and its ConstTuple wrapper are always created together, so m_TupleWrapper is
        // non-null whenever m_Tuple is.
        if ( m_Tuple == null )
        {
            m_Tuple = new TupleImpl(m_Session, m_Dimension, m_IndexDomains);
            m_TupleWrapper = new ConstTuple( m_Tuple );
        }
    }

    void insertToMyTuple(Tuple arg)
        throws InternalException
    {
        makeTuple();
        m_Tuple.insertTuple( arg );
    }

    /**
     * Retrieve the value for associated with the supplied tuple for this
     * multi-dimensional data view. The returned value is of type double.
     *
     * @param tuple Tuple that identifies the location to retrieve the value from
     */
    @Override
    public double getDouble(ITuple tuple)
    {
        logger.trace("{}: findDouble<reg>({})",m_LogName,((BaseTuple)tuple).toLogString());
        m_ErrorHandler.eGetDouble(valuetype());
        return 0;
    }

    /**
     * Retrieve the value for associated with the supplied tuple for this
     * multi-dimensional data view. The returned value is of type integer.
     *
     * @param tuple Tuple that identifies the location to retrieve the value from
     */
    @Override
    public int getInt(ITuple tuple)
    {
        logger.trace("{}: findInt<reg>({})",m_LogName,((BaseTuple)tuple).toLogString());
        m_ErrorHandler.eGetInt(valuetype());
        return 0;
    }

    @Override
    public IElement getElement(ITuple tuple)
    {
        logger.trace("{}: findElement",m_LogName);
        m_ErrorHandler.eGetElement(valuetype());
        return null;
    }

    /**
     * Retrieve the value for associated with the supplied tuple for this
     * multi-dimensional data view. The returned value is the element name.
     *
     * @param tuple Tuple that identifies the location to retrieve the value from
     */
    @Override
    public String getString(ITuple tuple)
    {
        logger.trace("{}: findString",m_LogName);
        m_ErrorHandler.eGetString(valuetype());
        return null;
    }

    /**
    * Retrieve the value for associated with the supplied tuple for this
    * multi-dimensional data view. The returned value is of type double.
    *
    * @param tuple Tuple that identifies the location to retrieve the value from
    */
    @Override
    public double getDouble(Tuple tuple)
    {
       logger.trace("{}: findDouble",m_LogName);
        m_ErrorHandler.eGetDouble(valuetype());
        return 0;
    }

    /**
    * Retrieve the value for associated with the supplied tuple for this
    * multi-dimensional data view. The returned value is of type integer.
    *
    * @param tuple Tuple that identifies the location to retrieve the value from
    */
    @Override
    public int getInt(Tuple tuple)
    {
        logger.trace("{}: findInt",m_LogName);
        m_ErrorHandler.eGetInt(valuetype());
        return 0;
    }

    /**
     * Retrieve the value for an elementtuple as element.
     */
    @Override
    public IElement getElement(Tuple tuple)
    {
        logger.trace("{}: findElement",m_LogName);
        m_ErrorHandler.eGetElement(valuetype());
        return null;
    }

    /**
    * Retrieve the value for associated with the supplied tuple for this
    * multi-dimensional data view. The returned value is the element name.
    *
    * @param tuple Tuple that identifies the location to retrieve the value from
    */
    @Override
    public String getString(Tuple tuple)
    {
        logger.trace("{}: findString",m_LogName);
        m_ErrorHandler.eGetString(valuetype());
        return null;
    }

    /**
     * m_Buffer must be non-null here. The session is marked dirty before the buffer is flushed.
     */
    void doFlib(int flushRequest,Date timeout)
        throws Session.FlushException
    {
        // flushes our pending changes to the back-end
        m_Admin.m_Session.setDirty();
        m_Buffer.flush(flushRequest,timeout);
    }

    @Override
    public boolean flush()
    {
        // Returns false only when there is no buffer or it holds nothing. When buffered data
        // exists it returns true, even if the flush fails and the error handler deals with it.
        logger.debug("{}: flush",m_LogName);
        try
        {
            if (null == m_Buffer || m_Buffer.getCard() == 0)
            {
                logger.debug("{}: Nothing to flush.",m_LogName);
                return false;
            }

            // Only the current writer of the admin can hold unflushed buffered data.
            assert( m_Admin.m_CurrentWriter == this );
            
            m_Admin.flushWriter();
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
        return true;
    }

    @Override
    void frontendSetEmpty()
    {
        // This records that the host data is known to be empty, which lets empty() skip the host
        // call.
        m_Card = 0;
    }

    @Override
    public String toString()
    {
        // A filtered view prints the admin name followed by the filter description in "'(...)". An
        // unfiltered view prints its log name.
        if ( m_Filter != null )
        {
            StringBuilder sb = new StringBuilder();
            sb.append(m_Admin.getName());
            sb.append("'(");
            m_Filter.appendFilterDescription(sb);
            sb.append(")");
            return sb.toString();
        }
        return m_LogName;
    }

    // set multiple values of the same type using a shortcut for preshuffled
    // content
    @Override
    public void setValues(double... values)
    {
        logger.trace("{}: setValues()",m_LogName);
        m_ErrorHandler.eSetDouble(valuetype());
    }
    @Override
    public void setValues(int... values)
    {
        logger.trace("{}: setValues()",m_LogName);
        m_ErrorHandler.eSetInt(valuetype());
    }
    @Override
    public void setValues(String... values)
    {
        logger.trace("{}: setValues()",m_LogName);
        m_ErrorHandler.eSetString(valuetype());
    }

    @Override
    public void setValuesCMO(double... values)
    {
        logger.trace("{}: setValues()",m_LogName);
        m_ErrorHandler.eSetDouble(valuetype());
    }
    @Override
    public void setValuesCMO(int... values)
    {
        logger.trace("{}: setValues()",m_LogName);
        m_ErrorHandler.eSetInt(valuetype());
    }
    @Override
    public void setValuesCMO(String... values)
    {
        logger.trace("{}: setValues()",m_LogName);
        m_ErrorHandler.eSetString(valuetype());
    }

    /**
     * Result of setValuesPrepare: values per transmission block, the session request number at
     * preparation time, and the buffer size reserved in bytes.
     */
    class SetValuesInfo
    {
        int m_Blocksize = 0;
        int m_RequestNr = 0;
        int m_ReservedBuffer = 0;
    };
    
    SetValuesInfo setValuesPrepare(int amountOfValues)
        throws InternalException
    {
        SetValuesInfo ret;
        m_Admin.errorIfReadOnly();
        // insert or delete requested, will need to flush the session
        for ( int e = 0; e < m_Dimension; ++e )
        {
            if ( m_ElementSpaces[e].hasInsert() || m_ElementSpaces[e].hasDelete() )
            {   
                m_Session.flibAll();
                break;
            }
        }
        ret = new SetValuesInfo();
        // Each value costs 4 bytes per element number plus the value size. For dimension 3 and an
        // 8-byte value that is 20 bytes per value.
        int singleSize = m_Dimension * Size.INT + valueSize();
        int maxtransmit = m_Session.getConfig().getMaxTransmitSize();
        // The reservation is the smaller of the whole payload and the transmit limit. With 20
        // bytes per value, 1000 values and a 16384-byte limit, it is 16384.
        ret.m_ReservedBuffer = singleSize * amountOfValues < maxtransmit ? singleSize * amountOfValues : maxtransmit;
        if ( !m_Session.reserveBuffer(ret.m_ReservedBuffer) )
            m_Session.reserveBuffer(ret.m_ReservedBuffer); // make sure it is available
        m_Admin.prepareForSetValues( this );
        // Number of values that fit in one transmission, for example 16384 / 20 = 819.
        ret.m_Blocksize = m_Session.getConfig().getMaxTransmitSize()/singleSize;
        ret.m_RequestNr = m_Session.getCurrentRequestNr();
        return ret;
    }
}
