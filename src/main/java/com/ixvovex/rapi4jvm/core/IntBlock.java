package com.ixvovex.rapi4jvm.core;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for datablocks holding integers. See DoubleBlock.
 * @see DoubleBlock
 *
 */
final class IntBlock extends DataBlockBase {

	private static Logger logger = LoggerFactory.getLogger(IntBlock.class);

	private int[]    m_Values;
	/**
	 *
	 * @param capacity see DataBlockBase
	 * @param dim see DataBlockBase
	 */
	IntBlock(int capacity, int dim) {
		super(capacity, dim);
		logger.trace("ctor");
		m_Values        = new int[capacity];
	}
	/**
	 * Setting member variables to null to allow garbage
	 * collection.
	 */
	@Override
	void dtor() {
		logger.trace("dtor");
		m_Values        = null;
		super.dtor();
	}
	/**
	 * retrieve value from position
	 * @param position
	 * @return
	 */
	int getValue(int position) {
		return m_Values[position];
	}
	/**
	 * update with data from core. Counterpart IntBuffer.doFlush
	 * @param tuples
	 * @param values
	 * @param newSequenceNr
	 */
	void update(int[] tuples, int[] values, int newSequenceNr) {
        // The block takes its size from values. The tuples hold m_Dimension ints per value, for
        // example 3 values at dimension 2 give 6 tuple ints. These sizes are checked only when
        // assertions are enabled.
        m_Size = values.length;
        assert(m_Size <= m_Capacity);
        assert(tuples.length == m_Size*m_Dimension);
        // Copies are kept, so later changes to the caller's arrays do not reach the block.
        m_Tuples      = Arrays.copyOf(tuples,tuples.length);
        m_Values      = Arrays.copyOf(values,values.length);
		m_SequenceNr  = newSequenceNr;
	}
}
