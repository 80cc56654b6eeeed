/*
 * Scalar view over element data that takes its range from the admin's main view. Its value state
 * has three cases: a negative m_Card means not yet fetched, so retrieveValue loads it once and
 * mirrors it into m_ElementValue. internalSetElementNumber stores a changed number, recomputes the
 * card against the default and writes it out with doWrite. frontendSetEmpty resets to the default
 * locally without a write.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ElementScalarDataView extends BaseScalarDataView
{
  private static Logger logger = LoggerFactory.getLogger(ElementScalarDataView.class);

  BaseSet m_Range = null;
  Element m_ElementValue = null;
  ConstElement m_ValueWrapper = null;


/******************************************************************************
 * Main ctor.
 *****************************************************************************/
  ElementScalarDataView(IData wrapped, MultiDimAdmin mda, Filter filter)
  {
    super(wrapped, mda, filter);
    logger.trace("{}: ctor()", m_LogName);
    // The cast requires the admin's main view to be an ElementDataView; any other type throws
    // ClassCastException.
    m_Range = ((ElementDataView)m_Admin.m_Main).m_Range;
  }


/******************************************************************************
 * Convenience...
 *****************************************************************************/
  private boolean isInteger()
  {
    return m_Range.getElementSpace().isInteger();
  }

/******************************************************************************
 * dtor
 *****************************************************************************/
  @Override
  void dtor() throws InternalException
  { logger.trace("{}: dtor", m_LogName);
    super.dtor();
  }


/******************************************************************************/
  @Override
  public ValueType getValueType()
  { logger.trace("{}: getValueType()", m_LogName);
    return ValueType.vtElement;
  }


/******************************************************************************
 * Called upon empty, but not if already empty.
 *****************************************************************************/
  @Override
  void frontendSetEmpty()
  {
    // Only local state is reset here; unlike internalSetElementNumber, doWrite is not called.
    m_Card = 0;
    m_Value.ival = m_Default.ival;
    m_ElementValue.setElementNr(m_Default.ival);
  }


/******************************************************************************
 * Set hold element.
 *****************************************************************************/
  @Override
  protected void retrieveValue() throws InternalException
  { logger.trace("{}: retrieveValue()", m_LogName);
    // A negative card means the value was never fetched; otherwise the cached number and element
    // are reused without calling the base class.
    if(m_Card < 0)
    {
      super.retrieveValue();
      m_ElementValue.setElementNr(m_Value.ival);
    }
  }


/******************************************************************************/
  @Override
  protected void internalSetElementValue(IElement value)
      throws InternalException
  { logger.trace("{}: internalSetElementValue({})", m_LogName, ((BaseElement)value).getElementNr());
    // The incoming element is assigned into the local element first, and the number that element
    // then holds is the one stored and written.
    m_ElementValue.assignOtherElement(value);
    internalSetElementNumber(m_ElementValue.getElementNr());
  }


/******************************************************************************/
  @Override
  protected IElement internalGetElementValue()
  { logger.trace("{}: internalGetElementValue()", m_LogName);
    return m_ValueWrapper;
  }


/******************************************************************************/
  void internalSetElementNumber(int elNr)
      throws InternalException
  { logger.trace("{}: internalSetElementNumber({})", m_LogName, elNr);
    // If the default is 0 and the value is unfetched (card -1), setting 0 still writes, with card
    // 0. Setting the same number again later does nothing.
    if(m_Card < 0 || m_Value.ival != elNr)
    {
      m_Card = (elNr == m_Default.ival) ? 0 : 1;
      m_Value.ival = elNr;
      m_ElementValue.setElementNr(elNr);
      doWrite();
    }
  }


/******************************************************************************/
  @Override
  public String toString()
  {
    // asElement is evaluated here, so building the string can trigger a value retrieval.
    return super.toString()+": "+asElement().toString();
  }

}
