/*
 * Record holding a procedure's argument descriptions; it reads and writes them to packets as one
 * sequence field and prints them for debugging.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

import java.util.ArrayList;
import java.util.List;

public class ProcedureInfo implements IRecord
{
    /**
     * Starts as an empty list, but extractSelf replaces the whole list with the decoded sequence.
     */
    public List<ProcedureArg> arguments;

    public ProcedureInfo()
    {
        arguments = new ArrayList<ProcedureArg>();
    }

    @Override
    public void extractSelf( IPacketExtractor pe)
    {
        // Reads and writes are bracketed by enterScope/leaveScope with
        // ProcedureInfoIds.Field.Names, so the arguments field is addressed by index 0 within this
        // record's scope.
        pe.enterScope( getFieldNameScope() );
        arguments = pe.extractRecordSequence( ProcedureInfoIds.Field.ID.arguments, null, ProcedureArg.class);
        pe.leaveScope();
    }

    @Override
    public void insertSelf( IPacketInserter pi )
    {
        pi.enterScope( getFieldNameScope() );
        pi.insertRecordSequence( ProcedureInfoIds.Field.ID.arguments , arguments );
        pi.leaveScope();
    }
    
    @Override
    public String[] getFieldNameScope()
    {
        return ProcedureInfoIds.Field.Names;
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("ProcedureInfo(\n");
            
        sb.append(" arguments = ");
        if(arguments == null)
        {
            sb.append("null");
        }
        else
        {
            sb.append("[");
            // Separators go only between elements: arguments a and b print as [a, b], an empty
            // list prints as [], and a null element prints as null.
            for(int i = 0; i < arguments.size(); i++)
            {
                Object listElem = arguments.get(i);
                sb.append(listElem != null ? listElem.toString() : "null");
                if(i < arguments.size() - 1)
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
