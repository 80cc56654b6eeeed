/*
 * Presents a scalar integer slice of a multidimensional data item, keeping the value in
 * m_Value.ival. Its cardinality m_Card is 0 when the value equals the default and 1 otherwise. A
 * changed value is written out through doWrite, while frontendSetEmpty resets the cached value to
 * the default without writing.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IntScalarDataView extends BaseScalarDataView
{
    private static Logger logger = LoggerFactory.getLogger(IntScalarDataView.class);

    IntScalarDataView(IData wrapped, MultiDimAdmin mda, Filter filter)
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
        return ValueType.vtInteger;
    }

    @Override
    void frontendSetEmpty()
    {
        m_Card = 0;
        m_Value.ival = m_Default.ival;
    }

    @Override
    protected void internalSetIntValue(int value, boolean bIfElementParameterInsertElemIntoRange) throws InternalException
    {
        logger.trace("{}: internalSetIntValue({})", m_LogName, value);
        // The insertion flag is ignored for plain integers. An unchanged value skips doWrite
        // unless m_Card is negative, so a first write always goes out.
        if ((m_Card < 0) || (m_Value.ival != value))
        {
            m_Card = (value == m_Default.ival)?0:1;
            m_Value.ival = value;
            doWrite();
        }
    }

    @Override
    protected int internalGetIntValue()
    {
        logger.trace("{}: internalGetIntValue()", m_LogName);
        return m_Value.ival;
    }

    @Override
    public String toString()
    {
        return super.toString() + ": " + asInt();
    }
}
