/*
 * Carries one log entry (its text, its time as a string and a sequence number) as a packet record.
 * insertSelf and extractSelf both bracket the three fields inside the scope named by
 * LogMessageIds.Field.Names and use LogMessageIds.Field.ID indexes. toString prints the entry as a
 * JSON-style object.
 */
package com.ixvovex.LicenseServer;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

public class LogMessage
  implements IRecord {
  public String text;
  public String time;
  public int sequenceNumber;

  /**
   * Creates an empty LogMessage record.
   */
  public LogMessage() {
    // The fields start as empty strings and 0, so a fresh entry has no null fields.
    this.text = new String();
    this.time = new String();
    this.sequenceNumber = 0;
  }
  
  /* (non-Javadoc)
   * @see com.ixvovex.armi.IRecord#extractSelf(com.ixvovex.armi.IPacketExtractor)
   */
  @Override
  public void extractSelf(IPacketExtractor pe) {
    // All three reads happen inside this record's scope, which leaveScope closes after the last
    // read.
    pe.enterScope( getFieldNameScope());
    this.text = pe.extractString( LogMessageIds.Field.ID.text, null);
    this.time = pe.extractString( LogMessageIds.Field.ID.time, null);
    this.sequenceNumber = pe.extractInt( LogMessageIds.Field.ID.sequenceNumber, null);
    pe.leaveScope();
  }

  /* (non-Javadoc)
   * @see com.ixvovex.armi.IRecord#insertSelf(com.ixvovex.armi.IPacketInserter)
   */
  @Override
  public void insertSelf(IPacketInserter pi) {
    pi.enterScope( getFieldNameScope());
    pi.insertString( LogMessageIds.Field.ID.text, this.text);
    pi.insertString( LogMessageIds.Field.ID.time, this.time);
    pi.insertInt( LogMessageIds.Field.ID.sequenceNumber, this.sequenceNumber);
    pi.leaveScope();
  }
  
  /* (non-Javadoc)
   * @see com.ixvovex.armi.IRecord#getFieldNameScope()
   */
  @Override
  public String[] getFieldNameScope() {
    // Returns the shared static name array, not a copy.
    return LogMessageIds.Field.Names;
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    
    sb.append("{");
    sb.append("\"text\" : ");
    sb.append(com.ixvovex.armi.StringUtils.escapeStringToJson( this.text));
    sb.append(", ");
    sb.append("\"time\" : ");
    sb.append(com.ixvovex.armi.StringUtils.escapeStringToJson( this.time));
    sb.append(", ");
    sb.append("\"sequenceNumber\" : ");
    // The sequence number is appended unquoted; for example, 12 prints as "sequenceNumber" : 12.
    sb.append(""+this.sequenceNumber);
    sb.append("}");
      
    return sb.toString();
  }

}
