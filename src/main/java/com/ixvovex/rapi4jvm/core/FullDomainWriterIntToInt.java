/*
 * Copies the next block of int values into m_ValueBlock, and flush sends it with the element block
 * through flushInts.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.IntArrayList;

/** Writes integer data to an integer identifier. */
final class FullDomainWriterIntToInt extends FullDomainWriter
{
    int[]              m_IntValues;
    IntArrayList       m_ValueBlock;

	FullDomainWriterIntToInt(int[] values)
	{
		m_IntValues    = values;
		m_ValueBlock = new IntArrayList();
	}


	@Override
	void writeValues(int amountOfValues)
	{
		// The end index grows by the block size, so successive calls consume the array in order.
		m_EndValueIndex += amountOfValues;
		m_ValueBlock.clear();
		while (m_CurrentValueIndex < m_EndValueIndex)
		{
			m_ValueBlock.add(m_IntValues[m_CurrentValueIndex++]);
		}
	}


	@Override
	void flush()
	{
		logger.info( "{}: flushInts(reqNr: {} )" , m_logName, m_RequestNr);
		m_Wrapped.flushInts(m_RequestNr, m_ElementBlock.toArray(), m_ValueBlock.toArray());
	}

}
