/*
 * Serializes a parent-set name and a read-only flag into and out of remote-call packets as one
 * record, and prints both for debugging.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

/**
 *  Placed in the additional information of a DataChange structure.
 *  This information defines the parent-set of the change.
 */
public class SetDataInfo
implements IRecord
{
    public String ParentSet = new String();
    public boolean ReadOnly = false;

    @Override
    public void extractSelf( IPacketExtractor pe )
    {
        // The field slots live inside the scope named by getFieldNameScope, so every enterScope
        // here is paired with the leaveScope at the end.
        pe.enterScope( getFieldNameScope() );

        // Slots 0 and 1 follow the order of SetDataInfoIds.Field.Names, and insertSelf writes the
        // same slots, so a field added or moved must change both methods and that array together.
        ParentSet = pe.extractString( 0, null );
        ReadOnly = pe.extractBool( 1, null );

        pe.leaveScope();
    }

    @Override
    public void insertSelf( IPacketInserter pi )
    {
        pi.enterScope( getFieldNameScope() );

        pi.insertString( 0, ParentSet );
        pi.insertBool( 1, ReadOnly );

        pi.leaveScope();
    }

    @Override
    public String[] getFieldNameScope()
    {
        return SetDataInfoIds.Field.Names;
    }

    @Override
    public String toString()
    {
        StringBuilder sb =
            new StringBuilder();

        sb.append("SetDataInfo(\n");

        sb.append(" ParentSet = ");
        sb.append("\"");
        sb.append(ParentSet);
        sb.append("\"");
        sb.append(", ");

        sb.append(" ReadOnly = ");
        sb.append(ReadOnly);

        sb.append(")");
        return sb.toString();
    }
}
