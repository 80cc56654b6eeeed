/*
 * A scalar view over double data that keeps a cached value and cardinality. A changed value is
 * sent on through doWrite. Int assignments are widened and handled exactly like double ones.
 * frontendSetEmpty resets only the cached state and does not write.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DoubleScalarDataView extends BaseScalarDataView
{

    private static Logger logger = LoggerFactory.getLogger(DoubleScalarDataView.class);

    DoubleScalarDataView(IData wrapped, MultiDimAdmin mda, Filter filter)
    {
        super(wrapped, mda, filter);
    }

    @Override
    void dtor() throws InternalException
    {
        logger.trace("{}: dtor", m_LogName);
        super.dtor();
    }

    @Override
    public ValueType getValueType()
    {
        logger.trace("{}: getValueType()", m_LogName);
        return ValueType.vtDouble;
    }

    @Override
    void frontendSetEmpty()
    {
        // Only the local state is reset here, to the default value with cardinality 0, and doWrite
        // is not called.
        m_Card = 0;
        m_Value.dval = m_Default.dval;
    }

    @Override
    protected void internalSetDoubleValue(double value) throws InternalException
    {
        logger.trace("{}: internalSetDoubleValue({})", m_LogName, value);
        // The write is skipped when the value is unchanged, unless m_Card is negative. A NaN value
        // always counts as changed.
        if (m_Card < 0 || m_Value.dval != value)
        {
            // Cardinality 0 marks the default value and 1 marks any other value.
            m_Card = value == m_Default.dval ? 0 : 1;
            m_Value.dval = value;
            doWrite();
        }
    }

    @Override
    protected void internalSetIntValue(int value, boolean bIfElementParameterInsertElemIntoRange) throws InternalException
    {
        logger.trace("{}: internalSetIntValue({})", m_LogName, value);
        // The flag is ignored, because a double view holds no element parameter.
        internalSetDoubleValue(value);
    }

    @Override
    protected double internalGetDoubleValue()
    {
        logger.trace("{}: internalGetDoubleValue()", m_LogName);
        // Returns the cached value and does not read it again.
        return m_Value.dval;
    }

    @Override
    public String toString()
    {
        return super.toString() + ": " + asDouble();
    }

}
