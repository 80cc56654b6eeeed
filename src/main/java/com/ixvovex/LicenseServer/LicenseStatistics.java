/*
 * Holds the figures reported for one license: name, file name, start and expiration dates,
 * connection counts and their maxima, queued-request counts and their maxima, and an invalidity
 * message. insertSelf writes these ten fields, and extractSelf reads them back, inside the scope
 * named by LicenseStatisticsIds.Field.Names. Each field is addressed by its
 * LicenseStatisticsIds.Field.ID index. Both methods walk the fields in the same order, so a field
 * added to one must be added to the other and to the Ids class. toString renders the same fields
 * as a JSON-style object.
 */
package com.ixvovex.LicenseServer;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

public class LicenseStatistics
  implements IRecord {
  public String name;
  public String filename;
  public String startDate;
  public String expirationDate;
  public int numConnectionsMax;
  public int numConnectionsGranted;
  public int numConnectionsGrantedMax;
  public int numQueuedRequests;
  public int numQueuedRequestsMax;
  public String invalidMessage;

  /**
   * Creates an empty LicenseStatistics record.
   */
  public LicenseStatistics() {
    // Every string field starts empty and every counter at 0, so an unfilled record has no null
    // fields.
    this.name = new String();
    this.filename = new String();
    this.startDate = new String();
    this.expirationDate = new String();
    this.numConnectionsMax = 0;
    this.numConnectionsGranted = 0;
    this.numConnectionsGrantedMax = 0;
    this.numQueuedRequests = 0;
    this.numQueuedRequestsMax = 0;
    this.invalidMessage = new String();
  }
  
  /* (non-Javadoc)
   * @see com.ixvovex.armi.IRecord#extractSelf(com.ixvovex.armi.IPacketExtractor)
   */
  @Override
  public void extractSelf(IPacketExtractor pe) {
    // The scope opened here wraps all ten reads and is closed by leaveScope at the end of the
    // method.
    pe.enterScope( getFieldNameScope());
    this.name = pe.extractString( LicenseStatisticsIds.Field.ID.name, null);
    this.filename = pe.extractString( LicenseStatisticsIds.Field.ID.filename, null);
    this.startDate = pe.extractString( LicenseStatisticsIds.Field.ID.startDate, null);
    this.expirationDate = pe.extractString( LicenseStatisticsIds.Field.ID.expirationDate, null);
    // The five integer fields sit together at indexes 4 to 8, between the date strings and
    // invalidMessage, and are read with extractInt.
    this.numConnectionsMax = pe.extractInt( LicenseStatisticsIds.Field.ID.numConnectionsMax, null);
    this.numConnectionsGranted = pe.extractInt( LicenseStatisticsIds.Field.ID.numConnectionsGranted, null);
    this.numConnectionsGrantedMax = pe.extractInt( LicenseStatisticsIds.Field.ID.numConnectionsGrantedMax, null);
    this.numQueuedRequests = pe.extractInt( LicenseStatisticsIds.Field.ID.numQueuedRequests, null);
    this.numQueuedRequestsMax = pe.extractInt( LicenseStatisticsIds.Field.ID.numQueuedRequestsMax, null);
    this.invalidMessage = pe.extractString( LicenseStatisticsIds.Field.ID.invalidMessage, null);
    pe.leaveScope();
  }

  /* (non-Javadoc)
   * @see com.ixvovex.armi.IRecord#insertSelf(com.ixvovex.armi.IPacketInserter)
   */
  @Override
  public void insertSelf(IPacketInserter pi) {
    // Fields are written in index order, from name at 0 to invalidMessage at 9, inside this
    // record's own scope.
    pi.enterScope( getFieldNameScope());
    pi.insertString( LicenseStatisticsIds.Field.ID.name, this.name);
    pi.insertString( LicenseStatisticsIds.Field.ID.filename, this.filename);
    pi.insertString( LicenseStatisticsIds.Field.ID.startDate, this.startDate);
    pi.insertString( LicenseStatisticsIds.Field.ID.expirationDate, this.expirationDate);
    pi.insertInt( LicenseStatisticsIds.Field.ID.numConnectionsMax, this.numConnectionsMax);
    pi.insertInt( LicenseStatisticsIds.Field.ID.numConnectionsGranted, this.numConnectionsGranted);
    pi.insertInt( LicenseStatisticsIds.Field.ID.numConnectionsGrantedMax, this.numConnectionsGrantedMax);
    pi.insertInt( LicenseStatisticsIds.Field.ID.numQueuedRequests, this.numQueuedRequests);
    pi.insertInt( LicenseStatisticsIds.Field.ID.numQueuedRequestsMax, this.numQueuedRequestsMax);
    // invalidMessage is the last field and the only string that comes after the integers.
    pi.insertString( LicenseStatisticsIds.Field.ID.invalidMessage, this.invalidMessage);
    pi.leaveScope();
  }
  
  /* (non-Javadoc)
   * @see com.ixvovex.armi.IRecord#getFieldNameScope()
   */
  @Override
  public String[] getFieldNameScope() {
    // Returns the shared static Names array itself, so all instances hand out the same array.
    return LicenseStatisticsIds.Field.Names;
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    
    sb.append("{");
    sb.append("\"name\" : ");
    sb.append(com.ixvovex.armi.StringUtils.escapeStringToJson( this.name));
    sb.append(", ");
    sb.append("\"filename\" : ");
    sb.append(com.ixvovex.armi.StringUtils.escapeStringToJson( this.filename));
    sb.append(", ");
    sb.append("\"startDate\" : ");
    sb.append(com.ixvovex.armi.StringUtils.escapeStringToJson( this.startDate));
    sb.append(", ");
    sb.append("\"expirationDate\" : ");
    sb.append(com.ixvovex.armi.StringUtils.escapeStringToJson( this.expirationDate));
    sb.append(", ");
    sb.append("\"numConnectionsMax\" : ");
    // Integers are appended without quotes; for example, a numConnectionsMax of 25 prints as
    // "numConnectionsMax" : 25.
    sb.append(""+this.numConnectionsMax);
    sb.append(", ");
    sb.append("\"numConnectionsGranted\" : ");
    sb.append(""+this.numConnectionsGranted);
    sb.append(", ");
    sb.append("\"numConnectionsGrantedMax\" : ");
    sb.append(""+this.numConnectionsGrantedMax);
    sb.append(", ");
    sb.append("\"numQueuedRequests\" : ");
    sb.append(""+this.numQueuedRequests);
    sb.append(", ");
    sb.append("\"numQueuedRequestsMax\" : ");
    sb.append(""+this.numQueuedRequestsMax);
    sb.append(", ");
    sb.append("\"invalidMessage\" : ");
    // invalidMessage is escaped like the other strings, and no comma follows it because it closes
    // the object.
    sb.append(com.ixvovex.armi.StringUtils.escapeStringToJson( this.invalidMessage));
    sb.append("}");
      
    return sb.toString();
  }

}
