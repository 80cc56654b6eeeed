/*
 * Collects double values together with their tuples and passes them to the wrapped object in one
 * flushDoubles call when doFlush runs. Each entry takes m_Dimension ints plus one double, and that
 * per-entry size sets how much buffer space is reported. clear gives the reserved space back to
 * the session and then empties both lists, so the buffer can be filled again.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.DoubleArrayList;

import com.ixvovex.aimmssdk.ITuple;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DoubleBuffer extends BufferBase
{

    private static Logger logger = LoggerFactory.getLogger(DoubleBuffer.class);
    DoubleArrayList m_Values = new DoubleArrayList();

    public DoubleBuffer(MultiDimView data)
    {
        super(data);
        // Per-entry size: one int per dimension plus the double value; for a 3-dimensional view
        // this is 3 * Size.INT + Size.DOUBLE.
        m_SingleSize = (m_Dimension * Size.INT) + Size.DOUBLE;
    }

    @Override
    void dtor()
    {
        m_Values = null;
        super.dtor();
    }

    @Override
    int reservedSize()
    {
        // Grows with the number of stored values: for example 10 values at an entry size of 20
        // give 200.
        return m_SingleSize * m_Values.size();
    }

    @Override
    void clear()
    {
        // The size has to be returned before the lists are cleared, because reservedSize reads
        // m_Values.size() and would give 0 afterwards.
        m_Session.returnBufferSize(reservedSize());
        resetReserved();
        m_ElementNumbers.clear();
        m_Values.clear();
    }

    @Override
    void doFlush(int requestNr)
    {
        logger.info("{}: flush(reqnr:{})", m_Parent.m_LogName, requestNr);
        m_Parent.getWrapped().flushDoubles(requestNr, m_ElementNumbers.toArray(), m_Values.toArray());
    }

    void add(ITuple tup, double value) throws InternalException
    {
        // Adds the tuple first and then the value, so the i-th value lines up with the i-th added
        // tuple when both arrays reach flushDoubles.
        addTuple(tup);
        m_Values.add(value);
    }

}
