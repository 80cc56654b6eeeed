/*
 * Like the double writer, but each int is widened to double before flushDoubles sends it.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.DoubleArrayList;

/** Writes integer data to a double identifier. */
final class FullDomainWriterIntToDouble extends FullDomainWriter
{
    int[]              m_IntValues;
    DoubleArrayList    m_ValueBlock;

	FullDomainWriterIntToDouble(int[] values)
	{
		m_IntValues   = values;
		m_ValueBlock = new DoubleArrayList();
	}


	@Override
	void writeValues(int amountOfValues)
	{
		// Advances the end by one block; values are consumed in the same order as the generated
		// tuples.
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
		logger.info( "{}: flushDoubles(reqNr: {} )" , m_logName, m_RequestNr);
		m_Wrapped.flushDoubles(m_RequestNr, m_ElementBlock.toArray(), m_ValueBlock.toArray());
	}

}
