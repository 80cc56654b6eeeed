/*
 * Counts logons and logoffs, with a separate counter for each logoff cause: by client, by admin,
 * lost connection, timeout and socket error. Each counter is an integer moved to and from a packet
 * under the scope named by LogonHistoryIds.Field.Names. insertSelf and extractSelf process the six
 * fields in the same index order, from numLogons at 0 to numLogoffBySockError at 5. toString
 * prints them as a JSON-style object.
 */
package com.ixvovex.LicenseServer;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

public class LogonHistory
  implements IRecord {
  public int numLogons;
  public int numLogoffByClient;
  public int numLogoffByAdmin;
  public int numLogoffByLostConnections;
  public int numLogoffByTimeOut;
  public int numLogoffBySockError;

  /**
   * Creates an empty LogonHistory record.
   */
  public LogonHistory() {
    // All six counters start at 0, so an unfilled record reads as no activity.
    this.numLogons = 0;
    this.numLogoffByClient = 0;
    this.numLogoffByAdmin = 0;
    this.numLogoffByLostConnections = 0;
    this.numLogoffByTimeOut = 0;
    this.numLogoffBySockError = 0;
  }
  
  /* (non-Javadoc)
   * @see com.ixvovex.armi.IRecord#extractSelf(com.ixvovex.armi.IPacketExtractor)
   */
  @Override
  public void extractSelf(IPacketExtractor pe) {
    // The scope opened here covers all six integer reads and is closed by leaveScope after the
    // last one.
    pe.enterScope( getFieldNameScope());
    this.numLogons = pe.extractInt( LogonHistoryIds.Field.ID.numLogons, null);
    this.numLogoffByClient = pe.extractInt( LogonHistoryIds.Field.ID.numLogoffByClient, null);
    this.numLogoffByAdmin = pe.extractInt( LogonHistoryIds.Field.ID.numLogoffByAdmin, null);
    this.numLogoffByLostConnections = pe.extractInt( LogonHistoryIds.Field.ID.numLogoffByLostConnections, null);
    this.numLogoffByTimeOut = pe.extractInt( LogonHistoryIds.Field.ID.numLogoffByTimeOut, null);
    this.numLogoffBySockError = pe.extractInt( LogonHistoryIds.Field.ID.numLogoffBySockError, null);
    pe.leaveScope();
  }

  /* (non-Javadoc)
   * @see com.ixvovex.armi.IRecord#insertSelf(com.ixvovex.armi.IPacketInserter)
   */
  @Override
  public void insertSelf(IPacketInserter pi) {
    // The fields are written in the same order that extractSelf reads them, which keeps the two
    // methods symmetric.
    pi.enterScope( getFieldNameScope());
    pi.insertInt( LogonHistoryIds.Field.ID.numLogons, this.numLogons);
    pi.insertInt( LogonHistoryIds.Field.ID.numLogoffByClient, this.numLogoffByClient);
    pi.insertInt( LogonHistoryIds.Field.ID.numLogoffByAdmin, this.numLogoffByAdmin);
    pi.insertInt( LogonHistoryIds.Field.ID.numLogoffByLostConnections, this.numLogoffByLostConnections);
    pi.insertInt( LogonHistoryIds.Field.ID.numLogoffByTimeOut, this.numLogoffByTimeOut);
    pi.insertInt( LogonHistoryIds.Field.ID.numLogoffBySockError, this.numLogoffBySockError);
    pi.leaveScope();
  }
  
  /* (non-Javadoc)
   * @see com.ixvovex.armi.IRecord#getFieldNameScope()
   */
  @Override
  public String[] getFieldNameScope() {
    // Returns the shared static Names array itself, not a copy.
    return LogonHistoryIds.Field.Names;
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    
    sb.append("{");
    sb.append("\"numLogons\" : ");
    // Every field here is an integer, so nothing is escaped; for example, a numLogons of 3 prints
    // as "numLogons" : 3.
    sb.append(""+this.numLogons);
    sb.append(", ");
    sb.append("\"numLogoffByClient\" : ");
    sb.append(""+this.numLogoffByClient);
    sb.append(", ");
    sb.append("\"numLogoffByAdmin\" : ");
    sb.append(""+this.numLogoffByAdmin);
    sb.append(", ");
    sb.append("\"numLogoffByLostConnections\" : ");
    sb.append(""+this.numLogoffByLostConnections);
    sb.append(", ");
    sb.append("\"numLogoffByTimeOut\" : ");
    sb.append(""+this.numLogoffByTimeOut);
    sb.append(", ");
    sb.append("\"numLogoffBySockError\" : ");
    sb.append(""+this.numLogoffBySockError);
    sb.append("}");
      
    return sb.toString();
  }

}
