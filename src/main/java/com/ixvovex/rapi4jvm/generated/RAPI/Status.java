/*
 * Holds a bit-flag word and a list of StatusMessage details as a record that writes itself into
 * and reads itself out of remote-call packets. SessionStub sends a caller's Status with each
 * request and passes that same instance to extractRecord when the reply is read, so one object
 * carries status in both directions.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

import java.util.ArrayList;
import java.util.List;

/**
 *  The status-record is used to pass more information than just a result code.
 *  The flags are bit settings to indicate the global status; the messages
 *  give the details.
 */
public class Status
implements IRecord
{
    public int flags = 0;
    public List<StatusMessage> messages = new ArrayList<StatusMessage>();

    @Override
    public void extractSelf( IPacketExtractor pe )
    {
        pe.enterScope( getFieldNameScope() );

        flags = pe.extractInt( 0, null );
        // The list is replaced by whatever extractRecordSequence returns, not appended to, so a
        // reference to the old list stops following this record.
        messages = pe.extractRecordSequence( 1, null, StatusMessage.class );

        pe.leaveScope();
    }

    @Override
    public void insertSelf( IPacketInserter pi )
    {
        pi.enterScope( getFieldNameScope() );

        pi.insertInt( 0, flags );
        pi.insertRecordSequence( 1, messages );

        pi.leaveScope();
    }

    @Override
    public String[] getFieldNameScope()
    {
        return StatusIds.Field.Names;
    }

    @Override
    public String toString()
    {
        StringBuilder sb =
            new StringBuilder();

        sb.append("Status(\n");

        sb.append(" flags = ");
        sb.append(flags);
        sb.append(", ");

        sb.append(" messages = ");
        // Guards against a null list and null elements; for example, flags 3 with an empty list
        // prints as Status( then a newline and flags = 3,  messages = []).
        if (messages == null)
        {
            sb.append("null");
        }
        else
        {
            sb.append("[");
            for (int i = 0; i < messages.size(); i++)
            {
                Object listElem = messages.get(i);
                sb.append((listElem != null ? listElem.toString() : "null"));
                if (i < messages.size() - 1)
                {
                    sb.append(", ");
                }
            }
            sb.append("]");
        }

        sb.append(")");
        return sb.toString();
    }
}
