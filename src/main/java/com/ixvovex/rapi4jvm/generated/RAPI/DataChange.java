/*
 * Holds a record naming a changed data item and its version number. It is serialized within the
 * DataChangeIds field-name scope using those field ids.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

public class DataChange implements com.ixvovex.armi.IRecord {
  /**
   * name of the data that changed
   */
  public String DataName = new String();

  /**
   * change version 
   */
  public int DataVersion = 0;

  /**
   * Reads DataName and then DataVersion, the same order insertSelf writes them.
   */
  public void extractSelf(com.ixvovex.armi.IPacketExtractor pe) {
    pe.enterScope(getFieldNameScope());
    DataName = pe.extractString(DataChangeIds.Field.ID.DataName, null);

    DataVersion = pe.extractInt(DataChangeIds.Field.ID.DataVersion, null);

    pe.leaveScope();
  }

  public void insertSelf(com.ixvovex.armi.IPacketInserter pi) {
    pi.enterScope(getFieldNameScope());
    pi.insertString(DataChangeIds.Field.ID.DataName, DataName);
    pi.insertInt(DataChangeIds.Field.ID.DataVersion, DataVersion);
    pi.leaveScope();
  }

  public String[] getFieldNameScope() { return DataChangeIds.Field.Names; }

  /**
   * For name "x" and version 3 the text is "DataChange(", a line break, then  DataName = "x",
   * DataVersion = 3).
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("DataChange(\n");
    sb.append(" DataName = ");
    sb.append("\"");
    sb.append(DataName);
    sb.append("\"");
    sb.append(", ");
    sb.append(" DataVersion = ");
    sb.append(DataVersion);
    sb.append(")");
    return sb.toString();
  }
}
