/*
 * Holds the statistics a license server reports as a record that the packet layer can write and
 * read. insertSelf writes the five fields in a fixed order inside the scope of names from
 * ServerStatisticsIds. extractSelf reads them back by the same field indexes inside that same
 * scope. The enterScope call must come before the first field and the leaveScope call after the
 * last, so each field index is resolved against this record's names. toString renders the fields
 * as a JSON-like object.
 */
package com.ixvovex.LicenseServer;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * What a license server reports of itself: its licenses, profiles and clients, its logon history
 * and the time since its start.
 */
public class ServerStatistics
  implements IRecord {
  public List<LicenseStatistics> licenses;
  public List<ProfileStatistics> profiles;
  public List<ClientStatistics> clients;
  public LogonHistory history;
  public String timeSince;

  /**
   * Creates an empty ServerStatistics record.
   */
  public ServerStatistics() {
    // Every field starts non-null, so insertSelf and toString work on a record that was never
    // filled.
    this.licenses = new ArrayList<LicenseStatistics>();
    this.profiles = new ArrayList<ProfileStatistics>();
    this.clients = new ArrayList<ClientStatistics>();
    this.history = new LogonHistory();
    this.timeSince = new String();
  }

  @Override
  public void extractSelf(IPacketExtractor pe) {
    pe.enterScope( getFieldNameScope());
    // A null target asks the extractor for a new list, so each extraction replaces the list set in
    // the constructor rather than adding to it.
    this.licenses = pe.extractRecordSequence( ServerStatisticsIds.Field.ID.licenses, null, LicenseStatistics.class);
    this.profiles = pe.extractRecordSequence( ServerStatisticsIds.Field.ID.profiles, null, ProfileStatistics.class);
    this.clients = pe.extractRecordSequence( ServerStatisticsIds.Field.ID.clients, null, ClientStatistics.class);
    this.history = pe.extractRecord( ServerStatisticsIds.Field.ID.history, null, LogonHistory.class);
    this.timeSince = pe.extractString( ServerStatisticsIds.Field.ID.timeSince, null);
    pe.leaveScope();
  }

  @Override
  public void insertSelf(IPacketInserter pi) {
    pi.enterScope( getFieldNameScope());
    pi.insertRecordSequence( ServerStatisticsIds.Field.ID.licenses, this.licenses);
    pi.insertRecordSequence( ServerStatisticsIds.Field.ID.profiles, this.profiles);
    pi.insertRecordSequence( ServerStatisticsIds.Field.ID.clients, this.clients);
    pi.insertRecord( ServerStatisticsIds.Field.ID.history, this.history);
    pi.insertString( ServerStatisticsIds.Field.ID.timeSince, this.timeSince);
    pi.leaveScope();
  }

  @Override
  public String[] getFieldNameScope() {
    return ServerStatisticsIds.Field.Names;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("{");
    sb.append("\"licenses\" : ");
    // Lists and the history print through their own toString, while only timeSince is quoted and
    // escaped; a null timeSince prints as null.
    sb.append(""+this.licenses);
    sb.append(", ");
    sb.append("\"profiles\" : ");
    sb.append(""+this.profiles);
    sb.append(", ");
    sb.append("\"clients\" : ");
    sb.append(""+this.clients);
    sb.append(", ");
    sb.append("\"history\" : ");
    sb.append(""+this.history);
    sb.append(", ");
    sb.append("\"timeSince\" : ");
    sb.append(com.ixvovex.armi.StringUtils.escapeStringToJson( this.timeSince));
    sb.append("}");

    return sb.toString();
  }

}
