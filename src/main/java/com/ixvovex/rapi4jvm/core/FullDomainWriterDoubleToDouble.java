/*
 * Copies the next block of double values into m_ValueBlock, and flush sends it with the element
 * block through flushDoubles.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.DoubleArrayList;

/** Writes double data to a double identifier. */
final class FullDomainWriterDoubleToDouble extends FullDomainWriter
{
    double[]      m_DoubleValues;
    DoubleArrayList   m_ValueBlock;

	FullDomainWriterDoubleToDouble(double[] values)
	{
		m_DoubleValues    = values;
		m_ValueBlock = new DoubleArrayList();
	}


	@Override
	void writeValues(int amountOfValues)
	{
		// The end index grows by the block size, so each call continues from where the previous
		// one stopped.
		m_EndValueIndex += amountOfValues;
		m_ValueBlock.clear();
		while (m_CurrentValueIndex < m_EndValueIndex)
		{
			m_ValueBlock.add(m_DoubleValues[m_CurrentValueIndex++]);
		}
	}


	@Override
	void flush()
	{
		logger.info( "{}: flushDoubles(reqNr: {} )" , m_logName, m_RequestNr);
		m_Wrapped.flushDoubles(m_RequestNr, m_ElementBlock.toArray(), m_ValueBlock.toArray());
	}

}
