/*
 * Holds one integer value for a scalar data item, caching it in m_Value.ival together with a
 * cardinality m_Card of 0 or 1. A write checks read-only status, and pushes the value through
 * handleNewValue only when it differs or m_Card is still negative. A read calls retrieveValue
 * first, then returns the cached integer.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class IntScalar extends BaseScalar
{
    private static Logger logger = LoggerFactory.getLogger(BaseData.class);

    public IntScalar(IData wrapped, Session session, String name)
    {
        super(wrapped, session, name);
        logger.trace("{}: ctor", name);
    }

    @Override
    public String toString()
    {
        return getName() + ": " + asInt();
    }

    @Override
    public void empty()
    {
        logger.info("{}: empty()", m_Name);
        // Emptying is a write of the default value, so it passes through the same read-only check
        // and leaves m_Card at 0.
        setValue(m_Default.ival);
    }

    @Override
    public ValueType getValueType()
    {
        logger.trace("{}: getValueType()", m_Name);
        return ValueType.vtInteger;
    }

    @Override
    public void setValue(int value)
    {
        logger.trace("{}: setValue({})", m_Name, value);
        try {
            errorIfReadOnly();
            // A negative m_Card forces the write even when the value matches. With default 0,
            // setting 5 gives m_Card 1, and setting 0 again gives m_Card 0.
            if ((m_Card < 0) || (m_Value.ival != value)) {
                m_Card = (value == m_Default.ival)?0:1;
                m_Value.ival = value;
                handleNewValue();
            }
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public int asInt()
    {
        logger.trace("{}: asInt()", m_Name);
        try {
            retrieveValue();
            return m_Value.ival;
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
            // The error handler has processed the exception, and 0 is the fallback result.
            return 0;
        }
    }
}
