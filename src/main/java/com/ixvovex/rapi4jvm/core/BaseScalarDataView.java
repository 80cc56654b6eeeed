/*
 * Serves a zero-dimensional view of one value, held in m_Value next to its default in m_Default.
 * m_Card is 1 when the host holds a value, 0 when it holds none and -1 when the value must be
 * fetched again. initValueAndDefault fills both values from the wrapped host data, and onChanged
 * marks the cache stale. Every getter first calls retrieveValue, so a stale value is fetched only
 * once. Setters check read-only access and hand off to internalSet methods, which subclasses
 * override for their value type. Methods that take a tuple ignore it, since there is only one
 * cell.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.DataType;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.IIterator;
import com.ixvovex.aimmssdk.IScalarDataView;
import com.ixvovex.aimmssdk.ISetData;
import com.ixvovex.aimmssdk.ITuple;
import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.Tuple;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A view whose filter fixes every dimension: one value, read and written synchronously through
 * the wrapped host view. Typed setters and getters report a value-type mismatch unless a subclass
 * handles its own type.
 */
abstract class BaseScalarDataView extends BaseView implements IScalarDataView
{
    private static Logger logger = LoggerFactory.getLogger(BaseScalarDataView.class);

    protected Value m_Value = new Value();
    protected Value m_Default = new Value();

    BaseScalarDataView(IData wrapped, MultiDimAdmin mda, Filter filter)
    {
        super(wrapped, mda, filter);
    }

    /**
     * Fills both values from the host and derives the cardinality from them: a value equal to its
     * default counts as no value, e.g. a default of 0 with a value of 0 gives m_Card 0.
     */
    void initValueAndDefault() throws InternalException
    {
        logger.trace("{}: initValueAndDefault()", m_LogName);
        m_ErrorHandler.safeCall(new RapiCallCatch() {
            @Override
            public void run(Status status) throws Exception {
                m_Wrapped.initScalar(m_Default, m_Value, new AtomicReference<Boolean>(m_Admin.m_ReadOnly), status);
            }

            @Override
            public String getFuncName() {
                return "initScalar";
            }
        });
        m_Card = m_Default.equals(m_Value) ? 0 : 1;
    }

    protected void retrieveValue() throws InternalException
    {
        // Only a stale cache (m_Card below 0) costs a host call; a cached 0 or 1 is kept as it is.
        if (m_Card < 0)
        {
            logger.trace("{}: retrieveValue()", m_LogName);
            m_ErrorHandler.safeCall(new RapiCallCatch() {
                @Override
                public void run(Status status) throws Exception {
                    // Looks up the single cell with the one-element index {0}; a miss sets
                    // cardinality 0.
                    m_Card = m_Wrapped.find(new int[] {0}, m_Value, status) ? 1 : 0;
                }

                @Override
                public String getFuncName() {
                    return "getScalarValue";
                }
            });
        }
    }

    void doWrite() throws InternalException
    {
        logger.trace("{}: doWrite()", m_LogName);
        m_Admin.prepareForSyncWrite();
        m_ErrorHandler.safeCall(new RapiCallCatch() {
            @Override
            public void run(Status status) throws Exception {
                m_Wrapped.setScalarValue(m_Value, status);
            }

            @Override
            public String getFuncName() {
                return "setScalarValue";
            }
        });
        m_Session.setDirty();
    }

    int internalGetCardinality() throws InternalException
    {
        retrieveValue();
        return m_Card;
    }

    /**
     * The base setters only report a mismatch naming this view's value type; the subclass for that
     * type overrides the matching setter.
     */
    protected void internalSetDoubleValue(double value) throws InternalException
    {
        m_ErrorHandler.eSetDouble(valuetype());
    }

    protected void internalSetIntValue(int value, boolean bIfElementParameterInsertElemIntoRange) throws InternalException
    {
        m_ErrorHandler.eSetInt(valuetype());
    }

    protected void internalSetStringValue(String value, boolean bIfElementParameterInsertElemIntoRange) throws InternalException
    {
        m_ErrorHandler.eSetString(valuetype());
    }

    protected void internalSetElementValue(IElement value) throws InternalException
    {
        m_ErrorHandler.eSetElement(valuetype());
    }

    /**
     * After the mismatch is reported, 0 or null is returned only so that callers which continue
     * get some result.
     */
    protected double internalGetDoubleValue()
    {
        m_ErrorHandler.eGetDouble(valuetype());
        return 0;
    }

    protected int internalGetIntValue()
    {
        m_ErrorHandler.eGetInt(valuetype());
        return 0;
    }

    protected String internalGetStringValue()
    {
        m_ErrorHandler.eGetString(valuetype());
        return null;
    }

    protected IElement internalGetElementValue()
    {
        m_ErrorHandler.eGetElement(valuetype());
        return null;
    }

    @Override
    boolean onChanged(int dataVersion)
    {
        super.onChanged(dataVersion);
        // A change to the data makes the cached value stale; -1 makes the next read fetch it
        // again.
        m_Card = -1;
        return true;
    }

    @Override
    void dtor() throws InternalException
    {
        // The values are nulled before the base teardown, so the view must not be read afterwards.
        m_Value = null;
        m_Default = null;
        super.dtor();
    }

    //
    // IData
    //

    @Override
    public DataType getType()
    {
        return DataType.tScalar;
    }

    @Override
    public int getDimension()
    {
        return 0;
    }

    @Override
    public int getCardinality()
    {
        try
        {
            // For a scalar this is 0 or 1; -1 is returned only after an error was handled.
            return internalGetCardinality();
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
        return -1;
    }

    @Override
    public void empty()
    {
        try
        {
            // A read-only view reports an error before anything changes.
            m_Admin.errorIfReadOnly();
            // An already empty value needs no host call and no session update.
            if (m_Card == 0)
                return;
            m_Admin.prepareForSyncWrite();
            m_ErrorHandler.safeCall(new EmptyCall());
            m_Session.getChangedData();
            frontendSetEmpty();
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void close()
    {
        logger.info("{}: close", m_LogName);
        try
        {
            internalClose();
            // The host data is closed while m_Wrapped still refers to it, and only then is the
            // reference dropped and the view removed from the admin.
            m_Admin.m_Shared.closeRapiData(m_Wrapped);
            m_Wrapped = null;
            m_Admin.removeView(this);
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    //
    // IScalarData
    //

    @Override
    public void setValue(double value)
    {
        try
        {
            m_Admin.errorIfReadOnly();
            internalSetDoubleValue(value);
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void setValue(int value)
    {
        try
        {
            m_Admin.errorIfReadOnly();
            // A plain setValue never inserts into an element range; only insert passes forceInsert
            // through.
            internalSetIntValue(value, false);
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void setValue(String value)
    {
        try
        {
            m_Admin.errorIfReadOnly();
            internalSetStringValue(value, false);
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void setValue(IElement value)
    {
        try
        {
            m_Admin.errorIfReadOnly();
            internalSetElementValue(value);
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public IElement createElementValue()
    {
        // Reports the element-type mismatch unless a subclass overrides this method.
        m_ErrorHandler.eGetElement(valuetype());
        return null;
    }

    @Override
    public double asDouble()
    {
        try
        {
            // A stale value is fetched again before the typed getter reads m_Value.
            retrieveValue();
            return internalGetDoubleValue();
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
        return 0;
    }

    @Override
    public int asInt()
    {
        try
        {
            retrieveValue();
            return internalGetIntValue();
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
        return 0;
    }

    @Override
    public String asString()
    {
        try
        {
            retrieveValue();
            return internalGetStringValue();
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
        return null;
    }

    @Override
    public IElement asElement()
    {
        try
        {
            retrieveValue();
            return internalGetElementValue();
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
        return null;
    }

    //
    // IDataView: zero-dimensional, so every tuple names the single value
    //

    @Override
    public void setValues(double... values)
    {
        // Exactly one value is accepted; e.g. setValues(1.0, 2.0) reports invalid use and writes
        // nothing.
        if (checkSingleValue(values.length))
            setValue(values[0]);
    }

    @Override
    public void setValues(int... values)
    {
        if (checkSingleValue(values.length))
            setValue(values[0]);
    }

    @Override
    public void setValues(String... values)
    {
        if (checkSingleValue(values.length))
            setValue(values[0]);
    }

    @Override
    public void setValuesCMO(double... values)
    {
        // With a single value the column-major order changes nothing, so the CMO variants share
        // setValues.
        setValues(values);
    }

    @Override
    public void setValuesCMO(int... values)
    {
        setValues(values);
    }

    @Override
    public void setValuesCMO(String... values)
    {
        setValues(values);
    }

    private boolean checkSingleValue(int nValues)
    {
        if (nValues == 1)
            return true;
        m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "A scalar view takes exactly one value.");
        return false;
    }

    @Override
    public double getDouble(ITuple tuple)
    {
        // The tuple is ignored, because a zero-dimensional view has a single cell.
        return asDouble();
    }

    @Override
    public double getDouble(Tuple tuple)
    {
        return asDouble();
    }

    @Override
    public int getInt(ITuple tuple)
    {
        return asInt();
    }

    @Override
    public int getInt(Tuple tuple)
    {
        return asInt();
    }

    @Override
    public IElement getElement(ITuple tuple)
    {
        return asElement();
    }

    @Override
    public IElement getElement(Tuple tuple)
    {
        return asElement();
    }

    @Override
    public String getString(ITuple tuple)
    {
        return asString();
    }

    @Override
    public String getString(Tuple tuple)
    {
        return asString();
    }

    @Override
    public ISetData getIndexDomain(int dim)
    {
        try
        {
            // A scalar has no dimensions, so any dim is invalid: the error is reported and null is
            // returned.
            m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Not a correct dimension.");
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
        return null;
    }

    @Override
    public IIterator createIterator(int dim)
    {
        // The dimension is ignored; the one iterator covers the single value.
        return createIterator();
    }

    @Override
    public IIterator createIterator()
    {
        ScalarViewIterator it = new ScalarViewIterator(this, this);
        // The iterator is recorded in the view's m_Iterators list before it is handed out.
        m_Iterators.add(it);
        return it;
    }

    @Override
    public ITuple createTuple()
    {
        return new TupleImpl(m_Session);
    }

    @Override
    public void setValue(ITuple tuple, double value)
    {
        setValue(value);
    }

    @Override
    public void setValue(Tuple tuple, double value)
    {
        setValue(value);
    }

    @Override
    public void setValue(ITuple tuple, int value)
    {
        setValue(value);
    }

    @Override
    public void setValue(Tuple tuple, int value)
    {
        setValue(value);
    }

    @Override
    public void setValue(ITuple tuple, IElement value)
    {
        setValue(value);
    }

    @Override
    public void setValue(Tuple tuple, IElement value)
    {
        setValue(value);
    }

    @Override
    public void setValue(ITuple tuple, String value)
    {
        setValue(value);
    }

    @Override
    public void setValue(Tuple tuple, String value)
    {
        setValue(value);
    }

    @Override
    public boolean tupleCompatible(ITuple tuple)
    {
        // A scalar view accepts only an empty tuple; tupleCompatible and tupleValid apply the same
        // test.
        return tuple.getDimension() == 0;
    }

    @Override
    public boolean tupleValid(ITuple tuple)
    {
        return tuple.getDimension() == 0;
    }

    @Override
    public void insert(Tuple tuple, double value)
    {
        // For a single cell, insert and setValue do the same thing.
        setValue(value);
    }

    @Override
    public void insert(Tuple tuple, int value, boolean forceInsert)
    {
        try
        {
            m_Admin.errorIfReadOnly();
            // forceInsert is passed on as the flag that lets an element parameter insert the
            // element into its range.
            internalSetIntValue(value, forceInsert);
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void insert(Tuple tuple, int value)
    {
        insert(tuple, value, false);
    }

    @Override
    public void insert(Tuple tuple, IElement value)
    {
        setValue(value);
    }

    @Override
    public void insert(Tuple tuple, String value, boolean forceInsert)
    {
        try
        {
            m_Admin.errorIfReadOnly();
            internalSetStringValue(value, forceInsert);
        }
        catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void insert(Tuple tuple, String value)
    {
        insert(tuple, value, false);
    }

    @Override
    public boolean flush()
    {
        // doWrite sends each value to the host at once, so nothing waits to be flushed and false
        // is returned.
        return false;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(m_Admin.getName());
        // Produces name'(filter), e.g. X'() when there is no filter.
        sb.append("'(");
        if (m_Filter != null)
            m_Filter.appendFilterDescription(sb);
        sb.append(")");
        return sb.toString();
    }
}
