/*
 * A named scalar that holds a double, with a cardinality of 0 when the value equals the default
 * and 1 otherwise. setValue writes only when the value changes or the cardinality is still unknown
 * (negative), and then passes the change on through handleNewValue. asDouble first calls
 * retrieveValue and then returns the cached value. Any InternalException goes to the error
 * handler.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DoubleScalar extends BaseScalar
{

    private static Logger logger = LoggerFactory.getLogger(BaseData.class);

    public DoubleScalar(IData wrapped, Session session, String name)
    {
        super(wrapped, session, name);
    }

    @Override
    public String toString()
    {
        return getName() + ": " + asDouble();
    }

    @Override
    public void empty()
    {
        logger.info("{}: empty()", m_Name);
        // Emptying means assigning the default, which leaves the cardinality at 0.
        setValue(m_Default.dval);
    }

    @Override
    public ValueType getValueType()
    {
        logger.trace("{}: getValueType()", m_Name);
        return ValueType.vtDouble;
    }

    @Override
    public void setValue(double value)
    {
        logger.trace("{}: setValue()", m_Name);
        try
        {
            errorIfReadOnly();
            // A negative m_Card forces the write even if the value is the same. A NaN value never
            // compares equal, so it is written on every call.
            if (m_Card < 0 || m_Value.dval != value)
            {
                // For example, with default 0.0, setting 0.0 gives cardinality 0 and setting 2.5
                // gives 1.
                m_Card = value == m_Default.dval ? 0 : 1;
                m_Value.dval = value;
                handleNewValue();
            }
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void setValue(int value)
    {
        // The int is widened to double and goes through the same change check.
        setValue((double) value);
    }

    @Override
    public double asDouble()
    {
        logger.trace("{}: asDouble", m_Name);
        try
        {
            retrieveValue();
            return m_Value.dval;
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
            // 0.0 is returned only after the error handler has taken the exception.
            return 0.0;
        }
    }

}
