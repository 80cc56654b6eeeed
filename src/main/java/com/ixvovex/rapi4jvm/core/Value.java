/*
 * Extends the generated value record with a type tag that selects which of dval, ival or sval is
 * meaningful. Serialization writes and reads the tag first and then only the field it selects, and
 * equality compares that same field.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.rapi4jvm.generated.RAPI.Valuerecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Value extends Valuerecord {
  private static Logger logger = LoggerFactory.getLogger(Value.class);

  /**
   * DOUBLE uses dval and STRING uses sval. INT, ELEM and BOOLEAN share ival, and NA also moves
   * ival on the wire.
   */
  static final int VALTYPE_NA = 0;
  static final int VALTYPE_DOUBLE = 1;
  static final int VALTYPE_INT = 2;
  static final int VALTYPE_ELEM = 3;
  static final int VALTYPE_BOOLEAN = 4;
  static final int VALTYPE_STRING = 5;

  Value() {
    super();
    type = VALTYPE_NA;
  }

  Value(double value) {
    super();
    type = VALTYPE_DOUBLE;
    dval = value;
  }

  Value(String value) {
    super();
    type = VALTYPE_STRING;
    sval = value;
  }

  void setElement(int value) {
    type = VALTYPE_ELEM;
    ival = value;
  }

  void setInt(int value) {
    type = VALTYPE_INT;
    ival = value;
  }

  void setboolean(boolean value) {
    type = VALTYPE_BOOLEAN;
    // A boolean is stored as 1 or 0, so it can share ival and the integer wire path.
    ival = value ? 1 : 0;
  }

  /**
   * The tag is read first because it decides which field id follows. Any tag other than double or
   * string, NA included, reads ival from id 2, which mirrors insertSelf exactly.
   */
  @Override
  public void extractSelf(IPacketExtractor pe) {
    pe.enterScope(getFieldNameScope());
    // field ids: 0 = type, 1 = dval, 2 = ival, 3 = sval
    type = pe.extractInt(0, null);
    switch (type) {
      case VALTYPE_DOUBLE:
        dval = pe.extractDouble(1, null);
        break;
      case VALTYPE_STRING:
        sval = pe.extractString(3, null);
        break;
      default:
        ival = pe.extractInt(2, null);
        break;
    }
    pe.leaveScope();
  }

  @Override
  public void insertSelf(IPacketInserter pi) {
    pi.enterScope(getFieldNameScope());
    pi.insertInt(0, type);
    switch (type) {
      case VALTYPE_DOUBLE:
        pi.insertDouble(1, dval);
        break;
      case VALTYPE_STRING:
        pi.insertString(3, sval);
        break;
      default:
        pi.insertInt(2, ival);
        break;
    }
    pi.leaveScope();
  }

  /**
   * Only this object's tag picks the field to compare; the tag of o is not checked. So an INT 1
   * equals a BOOLEAN true, and an NA value equals any Value.
   */
  public boolean equals(Object o) {
    if (!(o instanceof Value))
      return false;
    Value x = (Value) o;
    if (x == null)
      return false;
    switch (type) {
      case VALTYPE_DOUBLE:
        return dval == x.dval;
      case VALTYPE_INT:
      case VALTYPE_ELEM:
      case VALTYPE_BOOLEAN:
        return ival == x.ival;
      case VALTYPE_STRING:
        return java.util.Objects.equals(sval, x.sval);
      default:
        return true;
    }
  }

  /**
   * Copies all four fields whatever the tag is.
   */
  void getValue(Valuerecord rec) {
    rec.type = type;
    rec.ival = ival;
    rec.dval = dval;
    rec.sval = sval;
  }
}
