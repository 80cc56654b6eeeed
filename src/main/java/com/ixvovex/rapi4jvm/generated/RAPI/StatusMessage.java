/*
 * Pairs an integer code with message text as one entry of a Status record's message list,
 * serializing both fields in slot order and rendering them for debugging.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

/**
 *  A single message with its code, as reported in a Status record.
 */
public class StatusMessage
implements IRecord
{
    public int code = 0;
    public String message = new String();

    @Override
    public void extractSelf( IPacketExtractor pe )
    {
        pe.enterScope( getFieldNameScope() );

        // Slots 0 and 1 follow StatusMessageIds.Field.Names; insertSelf uses the same slots, so
        // both sides must change together.
        code = pe.extractInt( 0, null );
        message = pe.extractString( 1, null );

        pe.leaveScope();
    }

    @Override
    public void insertSelf( IPacketInserter pi )
    {
        pi.enterScope( getFieldNameScope() );

        pi.insertInt( 0, code );
        pi.insertString( 1, message );

        pi.leaveScope();
    }

    @Override
    public String[] getFieldNameScope()
    {
        return StatusMessageIds.Field.Names;
    }

    @Override
    public String toString()
    {
        StringBuilder sb =
            new StringBuilder();

        sb.append("StatusMessage(\n");

        sb.append(" code = ");
        sb.append(code);
        sb.append(", ");

        // The text is quoted, so code 7 with message x ends in code = 7,  message = "x").
        sb.append(" message = ");
        sb.append("\"");
        sb.append(message);
        sb.append("\"");

        sb.append(")");
        return sb.toString();
    }
}
