/*
 * Data block whose doubles run parallel to its sorted element tuples: the value at position p
 * belongs to the tuple starting at p times the dimension, the same position that search returns.
 */
package com.ixvovex.rapi4jvm.core;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DoubleBlock extends DataBlockBase {
    private static Logger logger = LoggerFactory.getLogger(DoubleBlock.class);
    private double[] m_Values;

    DoubleBlock(int capacity, int dim) {
        super(capacity, dim);
        logger.trace("ctor");
        m_Values = new double[capacity];
    }

    @Override
    void dtor() {
        logger.trace("dtor");
        m_Values = null;
        super.dtor();
    }

    double getValue(int position) {
        return m_Values[position];
    }

    /**
     * Replaces both arrays with copies, so the caller may reuse its arrays afterwards. Size
     * becomes the value count, e.g. three values at dimension 2 need six tuple entries. Capacity
     * is checked only by the asserts.
     */
    void update(int[] tuples, double[] values, int newSequenceNr) {
        m_Size = values.length;
        assert(m_Size <= m_Capacity);
        assert(tuples.length == m_Size * m_Dimension);
        m_Tuples = Arrays.copyOf(tuples, tuples.length);
        m_Values = Arrays.copyOf(values, values.length);
        m_SequenceNr = newSequenceNr;
    }
}
