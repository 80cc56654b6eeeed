/*
 * Carries a per-dimension filter as a record: extractSelf and insertSelf read and write domains
 * and then elements inside the scope from getFieldNameScope, and both must keep the same field
 * order and scope so that a record written on one side reads back on the other.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

import java.util.Arrays;

/**
 * Record restricting each dimension of a data object: a subset name in domains, or a fixed
 * element number in elements.
 */
public class Filter implements IRecord
{
    public String[] domains;
    public int[] elements;

    /**
     * Starts with empty arrays so that insertSelf and toString work before any field has been set.
     */
    public Filter()
    {
        domains = new String[0];
        elements = new int[0];
    }

    @Override
    public void extractSelf( IPacketExtractor pe )
    {
        pe.enterScope( getFieldNameScope() );
        domains = pe.extractStringSequence( FilterIds.Field.ID.domains, null );
        elements = pe.extractIntSequence( FilterIds.Field.ID.elements, null );
        pe.leaveScope();
    }

    @Override
    public void insertSelf( IPacketInserter pi )
    {
        pi.enterScope( getFieldNameScope() );
        pi.insertStringSequence( FilterIds.Field.ID.domains, domains );
        pi.insertIntSequence( FilterIds.Field.ID.elements, elements );
        pi.leaveScope();
    }

    @Override
    public String[] getFieldNameScope()
    {
        return FilterIds.Field.Names;
    }

    @Override
    public String toString()
    {
        return "Filter(\n domains = " + Arrays.toString(domains) + ",\n elements = " + Arrays.toString(elements) + ")";
    }
}
