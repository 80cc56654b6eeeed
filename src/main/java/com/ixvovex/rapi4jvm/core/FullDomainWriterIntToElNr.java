package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.IntArrayList;

import com.ixvovex.aimmssdk.IxvovexMessageCode;

/** Writes integer values as element numbers. With a range the integer values
 *  are range labels; without a range they are offset directly.
 * */
final class FullDomainWriterIntToElNr extends FullDomainWriter
{
    IntegerSubSet          m_Range;
    int[]              m_IntValues;
    IntArrayList       m_ValueBlock;

	FullDomainWriterIntToElNr(int[] values, BaseSet range)
	{
		m_IntValues   = values;
		// range must be an IntegerSubSet or null, otherwise the cast throws ClassCastException.
		m_Range = (IntegerSubSet) range;
		m_ValueBlock = new IntArrayList();
	}

	/**
	 * Only has an effect when a range was given.
	 */
	void initRange() throws InternalException
	{

		if (m_Range != null)
			m_Range.dataAvailable();
	}

	@Override
	void writeValues(int amountOfValues) throws InternalException
	{
		m_EndValueIndex += amountOfValues;
		m_ValueBlock.clear();
		if (m_Range != null)
		{
			while (m_CurrentValueIndex < m_EndValueIndex)
			{
				final int elnr = m_Range.getElNrDataLoaded(m_IntValues[m_CurrentValueIndex++]);
				// ElementNotPresent signals a label that is not in the range
				if (elnr == BaseElement.ElementNotPresent)
				{
					// The index is stepped back so the message names the offending value.
					m_ErrorHandlerOfData.localError(IxvovexMessageCode.AM_Runtime,
						"The label '" + m_IntValues[--m_CurrentValueIndex] + "' is not part of the range " + m_Range.getName() + "." );
					throw new InternalException();
				}
				m_ValueBlock.add(elnr);
			}
		}
		else // no range: the element number is the integer value plus a fixed offset
		{
			while (m_CurrentValueIndex < m_EndValueIndex)
			{
				// Example: value 5 becomes element number 1073741827.
				m_ValueBlock.add(IntegerElementSpace.IE_OFFSET+m_IntValues[m_CurrentValueIndex++]);
			}
		}
	}


	@Override
	void flush()
	{
		logger.info( "{}: flushInts(reqNr: {} )" , m_logName, m_RequestNr);
		m_Wrapped.flushInts(m_RequestNr, m_ElementBlock.toArray(), m_ValueBlock.toArray());
	}

}
