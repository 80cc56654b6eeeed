/*
 * Holds a type number alongside a double, an int and a string value as a record that is written
 * into and read out of remote-call packets and printed for debugging. All four fields are sent and
 * read every time, whatever type holds.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

public class Valuerecord
implements IRecord
{
    public int type = 0;
    public double dval = 0.0;
    public int ival = 0;
    public String sval = new String();

    @Override
    public void extractSelf( IPacketExtractor pe )
    {
        pe.enterScope( getFieldNameScope() );

        // Slots 0 to 3 follow ValuerecordIds.Field.Names, and insertSelf uses the same order, so a
        // field added or moved must change both methods and that array.
        type = pe.extractInt( 0, null );
        dval = pe.extractDouble( 1, null );
        ival = pe.extractInt( 2, null );
        sval = pe.extractString( 3, null );

        pe.leaveScope();
    }

    @Override
    public void insertSelf( IPacketInserter pi )
    {
        pi.enterScope( getFieldNameScope() );

        pi.insertInt( 0, type );
        pi.insertDouble( 1, dval );
        pi.insertInt( 2, ival );
        pi.insertString( 3, sval );

        pi.leaveScope();
    }

    @Override
    public String[] getFieldNameScope()
    {
        return ValuerecordIds.Field.Names;
    }

    @Override
    public String toString()
    {
        StringBuilder sb =
            new StringBuilder();

        sb.append("Valuerecord(\n");

        sb.append(" type = ");
        sb.append(type);
        sb.append(", ");

        sb.append(" dval = ");
        sb.append(dval);
        sb.append(", ");

        sb.append(" ival = ");
        sb.append(ival);
        sb.append(", ");

        sb.append(" sval = ");
        sb.append("\"");
        sb.append(sval);
        sb.append("\"");

        sb.append(")");
        return sb.toString();
    }
}
