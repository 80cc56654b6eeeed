/*
 * Iterates a multidimensional view whose values are integers, reading each value from the current
 * IntBlock at the current position. The two constructors differ only in whether a filter and a
 * dimension are passed to the base iterator.
 */
package com.ixvovex.rapi4jvm.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class IntIterator extends MultiDimIterator
{
    private static Logger logger = LoggerFactory.getLogger(IntIterator.class);

    public IntIterator(MultiDimView parent)
    {
        super(parent);
    }

    public IntIterator(Filter filter, int dimension, MultiDimView parent)
    {
        super(parent, filter, dimension);
    }

    @Override
    public int asInt()
    {
        logger.trace("{}: asInt()", m_Parent.m_LogName);
        try {
            // onPosition runs first, so the block and position are set before the cast and the
            // read. Any InternalException goes to the error handler, and 0 is returned.
            onPosition();
            return ((IntBlock)m_CurrentBlock).getValue(m_CurrentPosition);
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
            return 0;
        }
    }

    @Override
    protected String valueToString()
    {
        return Integer.toString(((IntBlock)m_CurrentBlock).getValue(m_CurrentPosition));
    }
}
