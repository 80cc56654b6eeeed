/*
 * Walks a multidimensional view and reads each value as a double from the current block. On an
 * InternalException, asDouble sends it to the error handler and returns 0.0 instead of throwing.
 */
package com.ixvovex.rapi4jvm.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DoubleIterator extends MultiDimIterator
{

    private static Logger logger = LoggerFactory.getLogger(DoubleIterator.class);

    public DoubleIterator(MultiDimView parent)
    {
        super(parent);
    }

    public DoubleIterator(Filter filter, int dimension, MultiDimView parent)
    {
        super(parent, filter, dimension);
    }

    @Override
    public double asDouble()
    {
        logger.trace("{}: asDouble", m_Parent.m_LogName);
        try
        {
            // Checks that the iterator stands on a valid position before the block is read.
            onPosition();
            return ((DoubleBlock) m_CurrentBlock).getValue(m_CurrentPosition);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
            return 0.0;
        }
    }

    @Override
    protected String valueToString()
    {
        // Unlike asDouble, this does not call onPosition first, and it casts the block to
        // DoubleBlock directly.
        return Double.toString(((DoubleBlock) m_CurrentBlock).getValue(m_CurrentPosition));
    }

}
