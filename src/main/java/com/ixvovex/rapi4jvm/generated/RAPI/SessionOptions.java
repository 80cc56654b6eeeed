/*
 * Holds the two session settings the caller passes to openProject. It copies them to and from an
 * armi packet as a record whose field names and positions come from SessionOptionsIds.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

public class SessionOptions implements IRecord
  {
    /**
     * Starts from an empty command line and a size of 0, so a fresh object prints and inserts
     * without null fields.
     */
    public SessionOptions()
    {
      IxvovexCommandline = new String();
      MaxTransmitSize = 0;
    }
    public String IxvovexCommandline;
    public int    MaxTransmitSize;
    
    /**
     * Field positions 0 and 1 must match SessionOptionsIds.Field.ID and the order insertSelf
     * writes in. Each read happens between enterScope and leaveScope on the record's own name
     * scope.
     */
    @Override public void extractSelf( IPacketExtractor pe )
    {
      pe.enterScope( getFieldNameScope() );
      IxvovexCommandline = pe.extractString( 0, null );
      MaxTransmitSize  = pe.extractInt( 1, null );
      pe.leaveScope();
    }
    @Override public void insertSelf( IPacketInserter pi )
    {
      pi.enterScope( getFieldNameScope() );
      pi.insertString( 0, IxvovexCommandline );
      pi.insertInt( 1, MaxTransmitSize );
      pi.leaveScope();
    }
    @Override public String[] getFieldNameScope()
    {
      return SessionOptionsIds.Field.Names;
    }
    /**
     * A default object prints as "SessionOptions(" and a newline, then ' IxvovexCommandline = "",
     * MaxTransmitSize = 0)'.
     */
    @Override public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append("SessionOptions("+"\n");
      sb.append(" IxvovexCommandline = "); sb.append("\""+IxvovexCommandline+"\""); sb.append(", ");
      sb.append(" MaxTransmitSize = ");  sb.append(MaxTransmitSize); 
      sb.append(")");
      return sb.toString();
    }
  }
