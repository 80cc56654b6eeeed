/*
 * Holds a fixed-size tuple with one Element per level, each tied to a set, and registers itself
 * with the Session when it is built. The constructors pick an IntElement for sets whose element
 * space is integer and a plain Element otherwise. Public methods wrap package-level ones such as
 * fromTuple and internalClose, and pass any InternalException to the ErrorHandler instead of
 * throwing it. Labels from an SDK Tuple are applied per level either through internalSetLabel
 * (fromTuple) or internalAddLabel (insertTuple). renumber hands one mapping array to each element
 * in turn.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.ITuple;
import com.ixvovex.aimmssdk.Tuple;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TupleImpl implements BaseTuple {

  private static Logger logger = LoggerFactory.getLogger(TupleImpl.class);

  /**
   * One entry per level; both constructors make its length equal to m_Dimension, and dtor sets it
   * to null together with the session.
   */
  protected Element[] m_Elements;
  int m_Dimension;
  Session m_Session;
  ErrorHandler m_ErrorHandler;


  /**
   * Builds a zero-dimensional tuple, so toString gives "()" and isValid returns true because there
   * is nothing to check.
   */
  public TupleImpl(Session session) {
    m_Dimension = 0;
    m_Elements = new Element[0];
    m_Session = session;
    m_Session.registerTuple(this);
    m_ErrorHandler = new ErrorHandler(m_Session, "Tuple");
  }

  /**
   * sets must have at least dimension entries, and the element space of sets[i] decides the
   * element class used for level i.
   */
  public TupleImpl(Session session, int dimension, BaseSet[] sets) {
    logger.trace("ctor");
    m_Session = session;
    m_Dimension = dimension;

    m_Elements = new Element[dimension];
    for (int i = 0; i < dimension; i++) {
      if (sets[i].getElementSpace().isInteger())
        m_Elements[i] = new IntElement(sets[i], true);
      else
        m_Elements[i] = new Element(sets[i], true);
    }
    // Registration with the session is undone by internalClose through closeTuple.
    m_Session.registerTuple(this);
    m_ErrorHandler = new ErrorHandler(m_Session, "Tuple");
  }

  void dtor() {
    m_Elements = null;
    m_Session = null;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("(");
    // All elements but the last are followed by a comma, and the last is appended after the loop.
    // For three elements this gives "(a,b,c)", and for none "()".
    for (int i = 0; i < m_Dimension - 1; i++) {
      sb.append(m_Elements[i].toString());
      sb.append(",");
    }
    if (m_Dimension > 0)
      sb.append(m_Elements[m_Dimension - 1].toString());
    sb.append(")");
    return sb.toString();
  }

  /**
   * Uses the same layout as toString but prints raw element numbers, so two elements numbered 3
   * and 7 give "(3,7)".
   */
  public String toLogString() {
    StringBuilder sb = new StringBuilder();
    sb.append("(");
    for (int i = 0; i < m_Dimension - 1; i++) {
      sb.append(Integer.toString(m_Elements[i].m_ElementNr));
      sb.append(",");
    }
    if (m_Dimension > 0)
      sb.append(Integer.toString(m_Elements[m_Dimension - 1].m_ElementNr));
    sb.append(")");
    return sb.toString();
  }

  /**
   * Only the upper bound is checked. A level equal to or above the dimension is reported through
   * localError, and null is returned whenever no element was returned, including after
   * handleException.
   */
  public IElement getElement(int level) {
    try {
      if (level < m_Dimension) {
        return m_Elements[level];
      } else {
        m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "The index is too high.");
      }
    } catch (InternalException ex) {
      m_ErrorHandler.handleException(ex);
    }
    return null;

  }

  public boolean isReadonly() {
    return false;
  }


  public int getDimension() {
    logger.trace("getDimension");
    return m_Dimension;
  }

  public void close() {
    try {
      internalClose();
    } catch (InternalException ex) {
      m_ErrorHandler.handleException(ex);
    }
  }

  /**
   * Returns true only when each element reports a valid number, so an empty tuple counts as valid.
   */
  public boolean isValid() {
    logger.trace("isValid");
    for (Element el : m_Elements) {
      if (!el.validNumber()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Builds a new tuple on the same sets and session, which registers it separately, and then
   * copies the element numbers level by level. The clone's elements are new objects, so later
   * changes to this tuple do not reach it.
   */
  public ITuple clone() {
    logger.trace("clone");
    BaseSet[] sets = new BaseSet[m_Dimension];
    for (int e = 0; e < m_Dimension; e++) {
      sets[e] = m_Elements[e].m_Set;
    }
    TupleImpl ret = new TupleImpl(m_Session, m_Dimension, sets);
    for (int e = 0; e < m_Dimension; e++)
      ret.m_Elements[e].setElementNr(m_Elements[e].getElementNr());
    return ret;
  }

  /**
   * A dimension mismatch is reported through localError. After that, each level takes the element
   * at the same level of tup through assignOtherElement.
   */
  public void copy(ITuple tup) {
    logger.trace("copy");
    try {
      if (tup.getDimension() != m_Dimension) {
        m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "The dimension of the tuple ("
            + tup.getDimension() + ") does not match the dimension of the data (" + m_Dimension + ").");
      }
      for (int i = 0; i < m_Dimension; i++) {
        m_Elements[i].assignOtherElement(tup.getElement(i));
      }

    } catch (InternalException ex) {
      m_ErrorHandler.handleException(ex);
    }

  }

  public void setTuple(Tuple tup) {
    logger.trace("setTuple");
    try {
      fromTuple(tup);
    } catch (InternalException ex) {
      m_ErrorHandler.handleException(ex);
    }

  }

  /**
   * Closes the set of each element before asking the session to drop this tuple.
   */
  void internalClose() throws InternalException {
    logger.trace("internalClose");
    for (Element elem : m_Elements) {
      elem.m_Set.internalClose();
    }
    m_Session.closeTuple(this);
  }

  /**
   * Unlike getElement, this does no range check and reports no error.
   */
  public BaseElement internalGetElement(int index) {
    return m_Elements[index];
  }

  /**
   * Sets each level's label from the matching argument. Arguments of any other type fall to the
   * empty default and leave that level unchanged.
   */
  void fromTuple(Tuple tup) throws InternalException {
    if (tup.getDimension() != m_Dimension) {
      m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "The dimension of the tuple ("
          + tup.getDimension() + ") does not match the dimension of the data (" + m_Dimension + ").");
    }
    
    // argument type 0 carries a label string, type 1 an integer label
    for (int d = 0; d < m_Dimension; d++) {
      switch (tup.getArg(d).getType()) {
        case Tuple.strlabel:
          m_Elements[d].internalSetLabel(tup.getArg(d).getStrVal());
          break;
        case Tuple.intlabel:
          m_Elements[d].internalSetLabel(tup.getArg(d).getIntVal());
          break;
        default:
      }
    }
  }

  /**
   * Uses the same dimension check and per-level switch as fromTuple, but calls internalAddLabel
   * instead of internalSetLabel.
   */
  void insertTuple(Tuple tup) throws InternalException {
    // validte the passed in tuple matches the dimension of the data being
    // accessed
    if (tup.getDimension() != m_Dimension) {
      m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "The dimension of the tuple ("
          + tup.getDimension() + ") does not match the dimension of the data (" + m_Dimension + ").");
    }
    // Iteratively copy the tuple values
    for (int d = 0; d < m_Dimension; d++) {
      switch (tup.getArg(d).getType()) {
        case Tuple.strlabel:
          m_Elements[d].internalAddLabel(tup.getArg(d).getStrVal());
          break;
        case Tuple.intlabel:
          m_Elements[d].internalAddLabel(tup.getArg(d).getIntVal());
          break;
        default:
      }
    }
  }

  /**
   * The same mapping array goes to each element, and Element.renumber decides how it is read.
   */
  void renumber(int[] temporaryToNewElNrs) {
    for (Element elem : m_Elements) {
      elem.renumber(temporaryToNewElNrs);
    }
  }

 

}
