/*
 * Holds one client's session details (user name, host name and address, profile, logged-on-since
 * text and a sequence number) as a record that can be written to a packet and read back.
 * insertSelf and extractSelf both enter the scope named by ClientStatisticsIds.Field.Names, move
 * each field under its ClientStatisticsIds.Field.ID index, and then leave that scope. The two
 * methods therefore have to keep the same fields in the same order. toString renders the same six
 * fields as a JSON-style object.
 */
package com.ixvovex.LicenseServer;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

public class ClientStatistics
  implements IRecord {
  public String username;
  public String hostName;
  public String hostAddress;
  public String profile;
  public String loggedOnSince;
  public int sequenceNumber;

  /**
   * Creates an empty ClientStatistics record.
   */
  public ClientStatistics() {
    // Every string field starts as an empty string and the counter as 0, so a new record holds no
    // null fields before extractSelf fills it.
    this.username = new String();
    this.hostName = new String();
    this.hostAddress = new String();
    this.profile = new String();
    this.loggedOnSince = new String();
    this.sequenceNumber = 0;
  }
  
  /* (non-Javadoc)
   * @see com.ixvovex.armi.IRecord#extractSelf(com.ixvovex.armi.IPacketExtractor)
   */
  @Override
  public void extractSelf(IPacketExtractor pe) {
    // Entering this record's name scope brackets all six reads, and leaveScope below closes it;
    // the two calls must stay paired.
    pe.enterScope( getFieldNameScope());
    this.username = pe.extractString( ClientStatisticsIds.Field.ID.username, null);
    this.hostName = pe.extractString( ClientStatisticsIds.Field.ID.hostName, null);
    this.hostAddress = pe.extractString( ClientStatisticsIds.Field.ID.hostAddress, null);
    this.profile = pe.extractString( ClientStatisticsIds.Field.ID.profile, null);
    this.loggedOnSince = pe.extractString( ClientStatisticsIds.Field.ID.loggedOnSince, null);
    // sequenceNumber is the only integer field, so it is the only one read with extractInt.
    this.sequenceNumber = pe.extractInt( ClientStatisticsIds.Field.ID.sequenceNumber, null);
    pe.leaveScope();
  }

  /* (non-Javadoc)
   * @see com.ixvovex.armi.IRecord#insertSelf(com.ixvovex.armi.IPacketInserter)
   */
  @Override
  public void insertSelf(IPacketInserter pi) {
    pi.enterScope( getFieldNameScope());
    pi.insertString( ClientStatisticsIds.Field.ID.username, this.username);
    pi.insertString( ClientStatisticsIds.Field.ID.hostName, this.hostName);
    pi.insertString( ClientStatisticsIds.Field.ID.hostAddress, this.hostAddress);
    pi.insertString( ClientStatisticsIds.Field.ID.profile, this.profile);
    pi.insertString( ClientStatisticsIds.Field.ID.loggedOnSince, this.loggedOnSince);
    pi.insertInt( ClientStatisticsIds.Field.ID.sequenceNumber, this.sequenceNumber);
    pi.leaveScope();
  }
  
  /* (non-Javadoc)
   * @see com.ixvovex.armi.IRecord#getFieldNameScope()
   */
  @Override
  public String[] getFieldNameScope() {
    // Returns the shared static Names array itself, not a copy, so every instance hands out the
    // same array.
    return ClientStatisticsIds.Field.Names;
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    
    sb.append("{");
    sb.append("\"username\" : ");
    sb.append(com.ixvovex.armi.StringUtils.escapeStringToJson( this.username));
    sb.append(", ");
    sb.append("\"hostName\" : ");
    sb.append(com.ixvovex.armi.StringUtils.escapeStringToJson( this.hostName));
    sb.append(", ");
    sb.append("\"hostAddress\" : ");
    sb.append(com.ixvovex.armi.StringUtils.escapeStringToJson( this.hostAddress));
    sb.append(", ");
    sb.append("\"profile\" : ");
    sb.append(com.ixvovex.armi.StringUtils.escapeStringToJson( this.profile));
    sb.append(", ");
    sb.append("\"loggedOnSince\" : ");
    sb.append(com.ixvovex.armi.StringUtils.escapeStringToJson( this.loggedOnSince));
    sb.append(", ");
    sb.append("\"sequenceNumber\" : ");
    // Strings pass through escapeStringToJson, while the integer is appended bare; for example, a
    // sequenceNumber of 7 prints as "sequenceNumber" : 7.
    sb.append(""+this.sequenceNumber);
    sb.append("}");
      
    return sb.toString();
  }

}
