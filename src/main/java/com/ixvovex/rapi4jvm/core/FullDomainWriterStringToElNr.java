/*
 * Converts an array of label strings into element numbers of a label set and hands them to the
 * inherited wrapped writer. Each writeValues call converts the next block from the inherited value
 * cursor into m_ValueBlock, which flush sends with the inherited element block. An empty or null
 * label becomes element number 0, and an unknown label raises an error.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.IntArrayList;

import com.ixvovex.aimmssdk.IxvovexMessageCode;

/**
 *      A converter that converts String values to element-numbers
 */
final class FullDomainWriterStringToElNr extends FullDomainWriter
{

    BaseLabelSet m_Range;
    IntArrayList m_ValueBlock;
    String[] m_StringValues;

    /**
     * The range is cast to BaseLabelSet, so a range of another BaseSet type fails here with
     * ClassCastException.
     */
    FullDomainWriterStringToElNr(String[] values, BaseSet range)
    {
        this.m_StringValues = values;
        this.m_Range = (BaseLabelSet) range;
        this.m_ValueBlock = new IntArrayList();
    }

    @Override
    void initRange() throws InternalException
    {
        // dataAvailable is called only when a range was given.
        if (m_Range != null)
        {
            m_Range.dataAvailable();
        }
    }

    @Override
    void writeValues(int amountOfValues) throws InternalException
    {
        // The cursor window grows by amountOfValues. With the cursor at 0 and amount 3, indices 0
        // to 2 are converted, and the next call with 3 converts 3 to 5.
        this.m_EndValueIndex += amountOfValues;
        // Each block starts empty, so flush sends only the values converted since the last call.
        this.m_ValueBlock.clear();
        while (this.m_CurrentValueIndex < this.m_EndValueIndex)
        {
            String currentstring = this.m_StringValues[this.m_CurrentValueIndex++];
            // Null and empty labels both become element number 0 without a lookup in the range.
            if (null == currentstring || "".equals(currentstring))
            {
                this.m_ValueBlock.add(0);
            }
            else
            {
                int elnr = this.m_Range.getElNrDataLoaded(currentstring);
                if (elnr == BaseElement.ElementNotPresent)
                {
                    //encountered undefined int
                    m_ErrorHandlerOfData.localError(IxvovexMessageCode.AM_Runtime, "The label '"
                            + this.m_StringValues[--this.m_CurrentValueIndex] + "' is not part of the range "
                            + this.m_Range.getName() + ".");
                    throw new InternalException();
                }
                this.m_ValueBlock.add(elnr);
            }
        }
    }

    @Override
    void flush()
    {
        logger.info("{}: flushInts(reqNr: {} )", m_logName, this.m_RequestNr);
        m_Wrapped.flushInts(this.m_RequestNr, this.m_ElementBlock.toArray(), m_ValueBlock.toArray());
    }

}
