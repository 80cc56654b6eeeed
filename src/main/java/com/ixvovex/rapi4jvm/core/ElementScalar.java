/*
 * Abstract scalar that holds a single element of a range set. The element number lives in
 * m_Value.ival and is mirrored into m_ElementValue. m_Card tracks the state: -1 forces the next
 * setElementNr to store, 0 means the value equals the default, and 1 means it differs. setValue
 * assigns the incoming element into m_ElementValue and passes the resulting number to
 * setElementNr, which updates the value and the card and calls handleNewValue only on a change.
 * RangeGetter fetches the range name from the wrapped object. m_ElementValue and m_ValueWrapper
 * start as null and are not assigned in this class.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class ElementScalar extends BaseScalar
{
  /**
   * The logger is registered under BaseData, so this class's output appears under that category.
   */
  private static Logger logger = LoggerFactory.getLogger(BaseData.class);

  BaseSet m_Range = null;
  Element m_ElementValue = null;
  ConstElement m_ValueWrapper = null;

/******************************************************************************
 * ctor.
 *****************************************************************************/
  public ElementScalar(IData wrapped, Session session, String name, BaseSet range)
  {
    super(wrapped, session, name);
    m_Range = range;
  }

/******************************************************************************
 * dtor.
 *****************************************************************************/
  @Override
  void dtor() throws InternalException
  {
    // The references are cleared without calling super.dtor.
    m_Range = null;
    m_ElementValue = null;
    m_ValueWrapper = null;
  }


  /**
   * RapiCallCatch callback: run stores the range name returned by the wrapped object, and
   * getFuncName reports the call name "getRange".
   */
  class RangeGetter implements RapiCallCatch
  {
     String m_RangeName;

     @Override
     public void run(Status status) throws Exception
     {
       logger.debug("{}: wrapped.getRange()", m_Name);
       m_RangeName = m_Wrapped.getRange(status);
     }

     @Override
     public String getFuncName()
     { return "getRange";
     }
  }


/******************************************************************************/
  @Override
  public void retrieveValue() throws InternalException
  {
    super.retrieveValue();
    // After the base class loads m_Value, the number is copied into m_ElementValue so the wrapper
    // returned by asElement shows it.
    m_ElementValue.setElementNr(m_Value.ival);
  }


/******************************************************************************/
  @Override
  void internalClose() throws InternalException
  {
    // m_Range is null after dtor, which skips closing both the range and the element's set.
    if(m_Range != null)
    {
      m_Range.internalClose();
      m_ElementValue.m_Set.internalClose();
    }
    super.internalClose();
  }


/******************************************************************************/
  @Override
  public String toString()
  {
    return getName()+": "+asElement();
  }


/******************************************************************************/
  @Override
  public void empty()
  { logger.info("{}: empty()", m_Name);
    try
    {
      errorIfReadOnly();
      // A card of 0 means the value already equals the default, so nothing is done; a card of 1 or
      // -1 resets the value and notifies through handleNewValue.
      if(m_Card != 0)
      {
        m_ElementValue.setElementNr(m_Default.ival);
        m_Value.ival = m_Default.ival;
        m_Card = 0;
        handleNewValue();
      }
    }
    catch(InternalException ex)
    {
      m_ErrorHandler.handleException(ex);
    }
  }


/******************************************************************************
 * Get value info.
 *****************************************************************************/
  @Override
  public ValueType getValueType()
  { logger.trace("{}: getValueType()", m_Name);
    return ValueType.vtElement;
  }


  /******************************************************************************
   * The value is an element, so return as the proper type.
   *****************************************************************************/
    @Override
    public IElement asElement()
    { logger.trace("{}: asElement()", m_Name);
      try
      {
        // The value is refreshed before the wrapper is returned, so the wrapper reflects the
        // latest stored number.
        retrieveValue();
        return m_ValueWrapper;
      }
      catch(InternalException ex)
      {
        m_ErrorHandler.handleException(ex);
        return null;
      }
    }

  /******************************************************************************
   * The value is an element from our ranging set.
   *****************************************************************************/
    @Override
    public void setValue(IElement value)
    { logger.trace("{}: setValue({})", m_Name, ((BaseElement)value).getElementNr());
      try
      {
        errorIfReadOnly();
        // The incoming element is assigned into this scalar's own element first, and the number
        // that element then holds is the one stored.
        m_ElementValue.assignOtherElement(value);
        setElementNr(m_ElementValue.getElementNr());

      }
      catch(InternalException ex)
      {
        m_ErrorHandler.handleException(ex);
      }
    }


/******************************************************************************
 * Set value to element number.
 *****************************************************************************/
  void setElementNr(int elnr) throws InternalException
  {
    // With a default of 0, setting 5 gives card 1, and setting 0 afterwards gives card 0.
    // Repeating 5 while the card is not -1 does nothing and skips handleNewValue.
    if(m_Card == -1 || elnr != m_Value.ival)
    {
      m_Value.ival = elnr;
      m_Card = elnr == m_Default.ival ? 0 : 1;
      handleNewValue();
    }
  }


}
