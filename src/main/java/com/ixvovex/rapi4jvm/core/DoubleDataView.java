/*
 * Provides a multidimensional view whose values are doubles, on top of the wrapped IData.
 * Single-tuple writes first check that the view is writable, then call m_Admin.prepareForWrite and
 * append tuple and value to this view's DoubleBuffer. Reads call m_Admin.prepareForRead and run a
 * finder through the error handler. Whole-domain writes reserve space with setValuesPrepare, pass
 * the array to a full-domain writer and then give the reservation back. Every InternalException is
 * routed to m_ErrorHandler, and the reads then return 0.0.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.ITuple;
import com.ixvovex.aimmssdk.Tuple;
import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Multidimensional view whose values are doubles. Tuple writes are collected in a DoubleBuffer,
 * and int input is widened to double.
 */
class DoubleDataView extends MultiDimView
{

    private static Logger logger = LoggerFactory.getLogger(DoubleDataView.class);

    public DoubleDataView(IData wrapped, MultiDimAdmin admin, Filter filter, DataCallBack cb, int dimension)
    {
        super(wrapped, admin, filter, cb, dimension);
        logger.trace("{}: ctor view", m_LogName);
    }

    private DoubleBuffer doubleBuffer()
    {
        // The buffer is created on the first write. The cast assumes that m_Buffer, when already
        // set, was created as a DoubleBuffer.
        if (m_Buffer == null)
        {
            m_Buffer = new DoubleBuffer(this);
        }
        return (DoubleBuffer) m_Buffer;
    }

    @Override
    public ValueType getValueType()
    {
        logger.trace("{}: getValueType()", m_LogName);
        return ValueType.vtDouble;
    }

    /**
     * A null filter gives an iterator over the whole view. Otherwise the filter and dim are passed
     * on to the iterator.
     */
    @Override
    MultiDimIterator newIter(Filter filter, int dim)
    {
        if (filter == null)
        {
            return new DoubleIterator(this);
        } else
        {
            return new DoubleIterator(filter, dim, this);
        }
    }

    @Override
    public void setValues(double... val)
    {
        logger.trace("{} : setValues", m_LogName);
        try
        {
            // The reservation made by setValuesPrepare is given back to the session once the
            // writer has finished.
            SetValuesInfo info = setValuesPrepare(val.length);
            // init receives the block size and request number from setValuesPrepare, and
            // val.length as the count of values to write.
            FullDomainWriterDoubleToDouble domainiterator = new FullDomainWriterDoubleToDouble(val);
            domainiterator.init(m_LogName, m_IndexDomains, val.length, info.m_Blocksize, m_Wrapped, info.m_RequestNr, m_ErrorHandler, m_Admin);
            domainiterator.doSetValuesRMO();
            m_Session.returnBufferSize(info.m_ReservedBuffer);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void setValues(int... val)
    {
        logger.trace("{} : setValues", m_LogName);
        try
        {
            SetValuesInfo info = setValuesPrepare(val.length);
            // This follows the same steps as setValues(double...), except that the writer is built
            // from the int array.
            FullDomainWriterIntToDouble domainiterator = new FullDomainWriterIntToDouble(val);
            domainiterator.init(m_LogName, m_IndexDomains, val.length, info.m_Blocksize, m_Wrapped, info.m_RequestNr, m_ErrorHandler, m_Admin);
            domainiterator.doSetValuesRMO();
            m_Session.returnBufferSize(info.m_ReservedBuffer);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void setValuesCMO(double... val)
    {
        logger.trace("{} : setValuesCMO", m_LogName);
        try
        {
            SetValuesInfo info = setValuesPrepare(val.length);
            FullDomainWriterDoubleToDouble domainiterator = new FullDomainWriterDoubleToDouble(val);
            domainiterator.init(m_LogName, m_IndexDomains, val.length, info.m_Blocksize, m_Wrapped, info.m_RequestNr, m_ErrorHandler, m_Admin);
            // Same as setValues, except that the writer is run with doSetValuesCMO.
            domainiterator.doSetValuesCMO();
            m_Session.returnBufferSize(info.m_ReservedBuffer);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void setValuesCMO(int... val)
    {
        logger.trace("{} : setValuesCMO", m_LogName);
        try
        {
            SetValuesInfo info = setValuesPrepare(val.length);
            // This is the int form of setValuesCMO and differs from it only in the writer class.
            FullDomainWriterIntToDouble domainiterator = new FullDomainWriterIntToDouble(val);
            domainiterator.init(m_LogName, m_IndexDomains, val.length, info.m_Blocksize, m_Wrapped, info.m_RequestNr, m_ErrorHandler, m_Admin);
            domainiterator.doSetValuesCMO();
            m_Session.returnBufferSize(info.m_ReservedBuffer);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public double getDouble(Tuple tuple)
    {
        try
        {
            // The Tuple is converted into the reused m_Tuple field, which every conversion
            // overwrites, and the ITuple overload then does the read.
            setToMyTuple(tuple);
            return getDouble(m_Tuple);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
            // After the handler has run, a failed read yields 0.0.
            return 0.0;
        }
    }

    @Override
    public double getDouble(ITuple tuple)
    {
        logger.trace("{}: findDouble({})", m_LogName, ((BaseTuple) tuple).toLogString());
        try
        {
            // Read preparation has to happen before the finder searches for the tuple.
            m_Admin.prepareForRead();
            // The finder is created to look for a double value. safeCall runs it through the error
            // handler, and the result is then read from its dval field.
            MultiDimView.finder find = new finder(tuple, Value.VALTYPE_DOUBLE);
            m_ErrorHandler.safeCall(find);
            return find.m_Value.dval;
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
            return 0.0;
        }
    }

    @Override
    public void insert(Tuple pos, double value)
    {
        logger.trace("{}: insert<conv,double>({})", m_LogName, pos);
        try
        {
            // The read-only check comes first, so a rejected call neither converts the tuple nor
            // prepares a write.
            m_Admin.errorIfReadOnly();
            // Unlike setValue(Tuple, double), the tuple is converted with insertToMyTuple. The
            // entry is then buffered directly rather than through the ITuple overload, so no
            // isValid check runs on this path.
            insertToMyTuple(pos);
            m_Admin.prepareForWrite(this);
            // The tuple argument is m_Tuple, the shared field that insertToMyTuple just filled.
            // This is why no other conversion may run between that call and this one.
            doubleBuffer().add(m_Tuple, value);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void setValue(Tuple pos, double value)
    {
        try
        {
            setToMyTuple(pos);
            setValue(m_Tuple, value);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void setValue(ITuple pos, double value)
    {
        logger.trace("{}: setValue<double>({})", m_LogName, ((BaseTuple) pos).toLogString());
        try
        {
            m_Admin.errorIfReadOnly();
            // An invalid tuple is reported as invalid use, and the check runs before anything is
            // buffered.
            if (!pos.isValid())
            {
                m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Invalid tuple.");
            }
            // prepareForWrite is called before the add. Any value buffered here is sent only
            // later, when the buffer's doFlush passes the element numbers and values to
            // flushDoubles.
            m_Admin.prepareForWrite(this);
            doubleBuffer().add(pos, value);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void insert(Tuple pos, int value)
    {
        logger.trace("{}: insert<conv,int>({})", m_LogName, pos);
        try
        {
            m_Admin.errorIfReadOnly();
            insertToMyTuple(pos);
            m_Admin.prepareForWrite(this);
            // Java widens the int to a double when this calls DoubleBuffer.add(ITuple, double).
            // For example, 7 is buffered as 7.0.
            doubleBuffer().add(m_Tuple, value);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void setValue(Tuple pos, int value)
    {
        try
        {
            // The Tuple is converted into m_Tuple, and the ITuple int overload then does the check
            // and the write.
            setToMyTuple(pos);
            setValue(m_Tuple, value);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void setValue(ITuple pos, int value)
    {
        logger.trace("{}: setValue<int>({})", m_LogName, ((BaseTuple) pos).toLogString());
        try
        {
            m_Admin.errorIfReadOnly();
            if (!pos.isValid())
            {
                m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Invalid tuple.");
            }
            m_Admin.prepareForWrite(this);
            // The int is widened here as well, so the view stores a double for both overloads.
            doubleBuffer().add(pos, value);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public int valueSize()
    {
        // The same as the Size.DOUBLE included in each DoubleBuffer entry.
        return Size.DOUBLE;
    }

}
