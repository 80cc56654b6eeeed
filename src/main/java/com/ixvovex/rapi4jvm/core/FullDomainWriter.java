/*
 * Base for writers that send a dense value array covering the full Cartesian product of some
 * domain sets to an IData, block by block. init checks that the array length equals the product of
 * the set cardinalities and opens one iterator per set. doSetValuesCMO and doSetValuesRMO then
 * repeat the same steps: build a block of element tuples, let the subclass fill the matching value
 * block through writeValues, and pass the writer to MultiDimAdmin.flushDomainWriter. Tuples and
 * values are built with the same block size, so position k of the element block pairs with value
 * k.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.IntArrayList;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class FullDomainWriter
{
	protected  static Logger  logger = LoggerFactory.getLogger( FullDomainWriter.class );

	int m_Dimension;
	/**
	 * m_CurrentValueIndex and m_EndValueIndex track progress through the subclass's value array
	 * across blocks.
	 */
	int m_CurrentValueIndex = 0;
	int m_EndValueIndex = 0;
	BaseSetIterator[] iterators;
	/**
	 * Flat tuple list with m_Dimension element numbers per tuple.
	 */
	protected IntArrayList         m_ElementBlock = new IntArrayList();
	protected IData          m_Wrapped;
	int                    m_RequestNr;
	ErrorHandler     m_ErrorHandlerOfData;
	int 				   m_AmountOfValues;
	int					   m_Blocksize;
	String					m_logName;
	MultiDimAdmin			m_Admin;

	abstract void writeValues(int amountOfValues) throws InternalException;

	abstract void flush();

	/**
	 * Writers of element values prepare their range set here; the others need nothing.
	 */
	void initRange() throws InternalException
	{
	}

	void init(String logname, BaseSet[] sets,
		int amountOfValues, int blocksize,
		IData wrapped, int requestnr, ErrorHandler errorhandler,
		MultiDimAdmin admin) throws InternalException
	{
		m_logName = logname;
		m_Wrapped 			= wrapped;
		m_RequestNr    		= requestnr;
		m_Dimension     	= sets.length;
		m_ErrorHandlerOfData 	= errorhandler;
		m_Blocksize			= blocksize;
		m_Admin				= admin;

		// Product of the cardinalities: sets of 3 and 4 elements give 12, which must equal
		// amountOfValues.
		m_AmountOfValues = 1;

		iterators = new BaseSetIterator[m_Dimension];
		for (int i = 0; i < m_Dimension; ++i)
		{
			 m_AmountOfValues *= sets[i].internalGetCardinality();
			 iterators[i] = sets[i].internalCreateIterator();
		}

		if (m_AmountOfValues != amountOfValues)
		{
			// The dimension is zeroed before localError throws.
			m_Dimension = 0;
			m_ErrorHandlerOfData.localError(IxvovexMessageCode.AM_Runtime,
				"The arraysize: " + amountOfValues + " is not the product of the cardinality of the domainsets: " + m_AmountOfValues + "." );
		}
	}

	/** store the combination of elements for the next amount of floats into the element-block */
	int[] m_CurrentPosition;
	/**
	 * Works like an odometer with level 0 changing fastest. A 0 from cyclicNextElNr marks the end
	 * of that set's cycle: that level is restarted, and the next level is stepped as a carry. Sets
	 * {a,b} and {x,y} give ax, bx, ay, by.
	 */
	void generateTuplesCMO(int amount)
	{
		m_ElementBlock.clear();

		int tuplecount = 0;

		if (m_CurrentPosition == null)
		{
			m_CurrentPosition = new int[m_Dimension];
			for (int i = 0; i < m_Dimension; ++i)
			{
				m_CurrentPosition[i] = iterators[i].cyclicNextElNr();
				m_ElementBlock.add(m_CurrentPosition[i]);
			}
			tuplecount++;
		}

		// m_CurrentPosition persists between calls, so each block continues where the previous one
		// ended; the seeded first tuple counts toward amount.
		while (tuplecount++ < amount)
		{
			int level = 0;
			m_CurrentPosition[level] = iterators[level].cyclicNextElNr();
			while (m_CurrentPosition[level] == 0)
			{
				m_CurrentPosition[level] = iterators[level].cyclicNextElNr();
				level ++;
				assert(level < m_Dimension);
				m_CurrentPosition[level] = iterators[level].cyclicNextElNr();
			}

			// append the current tuple to the element-block:
			for (int i = 0; i < m_Dimension; ++i)
			{
				m_ElementBlock.add(m_CurrentPosition[i]);
			}
		}
	}

	/** store the combination of elements for the next amount of floats into the element-block */
	void generateTuplesRMO(int amount)
	{
		// Same odometer, but with the last level changing fastest: {a,b} and {x,y} give ax, ay,
		// bx, by.
		m_ElementBlock.clear();

		int tuplecount = 0;

		if (m_CurrentPosition == null)
		{
			m_CurrentPosition = new int[m_Dimension];
			for (int i = 0; i < m_Dimension; ++i)
			{
				m_CurrentPosition[i] = iterators[i].cyclicNextElNr();
				m_ElementBlock.add(m_CurrentPosition[i]);
			}
			tuplecount++;
		}

		while (tuplecount++ < amount)
		{
			int level = m_Dimension - 1;
			m_CurrentPosition[level] = iterators[level].cyclicNextElNr();
			while (m_CurrentPosition[level] == 0)
			{
				m_CurrentPosition[level] = iterators[level].cyclicNextElNr();
				level --;
				assert(level >= 0);
				m_CurrentPosition[level] = iterators[level].cyclicNextElNr();
			}

			// append the current tuple to the element-block:
			for (int i = 0; i < m_Dimension; ++i)
			{
				m_ElementBlock.add(m_CurrentPosition[i]);
			}
		}
	}

	void doSetValuesCMO() throws InternalException
	{
		while (m_AmountOfValues > 0)
		{
			// Subtracting a full block size can leave a negative count after the last partial
			// block, which ends the loop. With 10 values and block size 4, the blocks are 4, 4 and
			// 2.
			final int block = Math.min(m_AmountOfValues, m_Blocksize);
			m_AmountOfValues -= m_Blocksize;

			generateTuplesCMO(block);
			writeValues(block);
			m_Admin.flushDomainWriter( this );
		}
	}

	void doSetValuesRMO() throws InternalException
	{
		while (m_AmountOfValues > 0)
		{
			final int block = Math.min(m_AmountOfValues, m_Blocksize);
			m_AmountOfValues -= m_Blocksize;

			generateTuplesRMO(block);

			writeValues(block);
			m_Admin.flushDomainWriter( this );
		}
	}

}
