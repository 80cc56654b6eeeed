/*
 * Holds one block of string values with their flattened index tuples, replaced as a whole by
 * update together with the sequence number.
 */
package com.ixvovex.rapi4jvm.core;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final
class StringBlock extends DataBlockBase {

	private static Logger logger = LoggerFactory.getLogger(StringBlock.class);
	
	StringBlock(int capacity, int dim){
		super(capacity, dim);
		logger.trace("ctor");
		m_Values = new String[capacity];	
	}
	
	void dtor(){
		logger.trace("dtor");
		m_Values = null;
		super.dtor();
	}
	
	String getValue(int position){	return m_Values[position];	}
	
	/**
	 * The size is taken from values, and the asserts require it to fit the capacity with
	 * m_Dimension ints per value, e.g. 3 values in dimension 2 need 6 tuple ints; both arrays are
	 * copied.
	 */
	void update(int []tuples, String[] values, int newSequenceNr){
		m_Size = values.length;
		assert (m_Size <= m_Capacity);
		assert (tuples.length == m_Size * m_Dimension);
		
		m_Tuples = Arrays.copyOf(tuples, tuples.length);
		m_Values = Arrays.copyOf(values, values.length);
		m_SequenceNr = newSequenceNr;
	}
	
	private String []m_Values;	
}
