package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.IntArrayList;

import com.ixvovex.aimmssdk.ITuple;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Buffer for Integers. Counterpart of the DataBlock.
 * Receiving entity of the add() functions
 *
 */
final class IntBuffer extends BufferBase {

	private static Logger logger = LoggerFactory.getLogger(IntBuffer.class);
	IntArrayList m_Values = new IntArrayList();

	/**
	 * Standard ctor. See BufferBase.
	 * @param data
	 */
	public IntBuffer(MultiDimView data) {
		super(data);
		// Bytes per entry are 4 for each tuple index plus 4 for the value, so dimension 3 gives
		// 16.
		m_SingleSize = m_Dimension*Size.INT + Size.INT;	//for tuple plus value
	}
	/**
	 * Nulls member variables to allow garbage collection
	 */
	@Override
	void dtor() {
		m_Values = null;
		super.dtor();
	}
	@Override
	int reservedSize() {
		// For example, 10 buffered values at dimension 3 reserve 160.
		return m_SingleSize*m_Values.size();
	}
	@Override
	void clear() {
	    // The size must be returned before the lists are cleared, because reservedSize() is
	    // computed from m_Values.size().
	    m_Session.returnBufferSize(reservedSize());
		resetReserved();
		m_ElementNumbers.clear();
		m_Values.clear();
	}
	@Override
	void doFlush(int requestNr) {
		logger.info("{}: flush(reqnr:{})",m_Parent.m_LogName,requestNr);
		// Element numbers and values are sent as parallel arrays, m_Dimension element numbers per
		// value.
		m_Parent.getWrapped().flushInts(requestNr, m_ElementNumbers.toArray(), m_Values.toArray());
	}

	/**
	 * add a tuple, value pair to the block
	 * @param tup
	 * @param value
	 * @throws InternalException
	 */
	void add(ITuple tup, int value) throws InternalException {
		// The tuple is added first, so a throwing addTuple leaves both lists unchanged and
		// aligned.
		addTuple(tup);
		m_Values.add(value);
	}
}
