/*
 * Gives the field names and ids for DataChange. Each ID constant equals the index of its name in
 * Names.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

public final class DataChangeIds {
  public static final class Field {
    public static final String[] Names = new String[] { "DataName",
        "DataVersion", };

    public static final class ID {
      public static final int DataName = 0;

      public static final int DataVersion = 1;
    }
  }
}
