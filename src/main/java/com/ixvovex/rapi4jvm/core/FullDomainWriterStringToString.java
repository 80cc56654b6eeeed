/*
 * Copies string values one by one into blocks and sends them through the inherited wrapped writer.
 * writeValues fills m_ValueBlock with the next amountOfValues strings from the inherited cursor,
 * and flush sends that block with the element block.
 */
package com.ixvovex.rapi4jvm.core;

import java.util.ArrayList;

/**
 *      A FullDomainWriter for writing string values where the RANGE-set is STRING
 */
final class FullDomainWriterStringToString extends FullDomainWriter
{

    IntegerSubSet m_Range;
    ArrayList<String> m_ValueBlock;
    String[] m_StringValues;

    FullDomainWriterStringToString(String[] values)
    {
        this.m_StringValues = values;
        this.m_ValueBlock = new ArrayList<>();
    }

    @Override
    void writeValues(int amountOfValues)
    {
        this.m_EndValueIndex += amountOfValues;
        // The block is cleared first, so each flush sends only the latest window. With the cursor
        // at 4 and amount 2, indices 4 and 5 are copied.
        this.m_ValueBlock.clear();
        while (this.m_CurrentValueIndex < this.m_EndValueIndex)
        {
            // Null entries are copied as they are.
            m_ValueBlock.add(this.m_StringValues[this.m_CurrentValueIndex++]);
        }
    }

    @Override
    void flush()
    {
        logger.info("{}: flushStrings(reqNr: {} )", m_logName, this.m_RequestNr);
        m_Wrapped.flushStrings(
                m_RequestNr,
                this.m_ElementBlock.toArray(),
                this.m_ValueBlock.toArray(new String[0]));
    }
}
