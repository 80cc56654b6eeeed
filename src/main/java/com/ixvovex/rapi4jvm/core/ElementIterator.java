/*
 * Iterator over an ElementDataView that reads element numbers from the current IntBlock at the
 * current position, after onPosition. It lazily creates a single element m_Element over the
 * parent's range and reuses it in asElement, asInt and asString. Whether m_Element exists also
 * decides whether close and parentClosed close the range. asInt rejects a non-integer range and
 * asString rejects an integer range. After an error has been passed to the handler, the fallback
 * results are null, 0 and the empty string.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ElementIterator extends MultiDimIterator
{
  private static Logger logger = LoggerFactory.getLogger(ElementIterator.class);

  BaseSet m_Range;
  Element m_Element;

/******************************************************************************
 * Main ctor, creates itself.
 *****************************************************************************/
  ElementIterator(ElementDataView parent)
  {
    super(parent);
    // The parent's range reference is shared here; this constructor does not raise its reference
    // count.
    m_Range = parent.m_Range;
    m_Element = null;
  }


/******************************************************************************
 * Main ctor, from existing filter.
 *****************************************************************************/
  public ElementIterator(Filter filter, int dimension, ElementDataView parent)
  {
    super(parent, filter, dimension);
    m_Range = parent.m_Range;
    m_Element = null;
  }

/******************************************************************************
 * dtor.
 *****************************************************************************/
  @Override
  void dtor() throws InternalException
  {
    m_Range = null;
    // m_Element exists only if a value was read through asElement, asInt or asString, so it is
    // destroyed only in that case.
    if(m_Element != null)
      m_Element.dtor();
    m_Element = null;
    super.dtor();
  }


/******************************************************************************/
  @Override
  public void close()
  { logger.info("{}: close", m_Parent.m_LogName);
    try
    {
      // The range is closed only when m_Element was created, that is, once a value accessor has
      // been used.
      if(m_Element != null)
        m_Range.internalClose();  // see ElementDataView.internalClose()
      super.close();
    }
    catch (InternalException iex)
    { m_ErrorHandler.handleException(iex);
    }
  }


/******************************************************************************/
  @Override
  void parentClosed() throws InternalException
  {
    // This uses the same rule as close: the range is closed only if an element was created.
    if(m_Element != null)
      m_Range.internalClose();  // see ElementDataView.internalClose()
    super.parentClosed();
  }


/******************************************************************************/
  void getValue(IElement val)
  { logger.trace("{}: getValue({})", m_Parent.m_LogName, val);
    try
    {
      // The current position is checked before the block is read. The element number is written
      // into the caller's element, not into m_Element.
      onPosition();
      int element = ((IntBlock)m_CurrentBlock).getValue(m_CurrentPosition);
      ((BaseElement)val).setElementNr(element);
    }
    catch(InternalException ex)
    {
      m_ErrorHandler.handleException(ex);
    }
  }


/******************************************************************************/
  IElement createElementValue()
  {
    logger.trace("{}: createElementValue()", m_Parent.m_LogName);
    return m_Parent.createElementValue();
  }


/******************************************************************************/
  @Override
  public IElement asElement()
  { logger.trace("{}: asElement", m_Parent.m_LogName);
    try
    {
      onPosition();
      // The element is created once, with its subtype chosen from the range. Later calls only
      // renumber it, so every returned reference is the same object.
      if(m_Element == null)
      {
        if(m_Range.getElementSpace().isInteger())
          m_Element = new IntElement(m_Range, true);
        else
          m_Element = new Element(m_Range, true);
      }
      int element = ((IntBlock)m_CurrentBlock).getValue(m_CurrentPosition);
      m_Element.setElementNr(element);
      return m_Element;
    }
    catch(InternalException iex)
    {
      m_ErrorHandler.handleException(iex);
    }
    // This is reached only after an InternalException has been handled.
    return null;
  }


/******************************************************************************
 * Numeric value as int.
 *****************************************************************************/
  @Override
  public int asInt()
  { logger.trace("{}: asInt", m_Parent.m_LogName);
    try
    {
      // The range type is checked before positioning. If m_Element is still null, an IntElement is
      // created so that getIntLabel can be used.
      if(!m_Range.getElementSpace().isInteger())
        m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "The range is not a subset of Integers.");
      onPosition();
      if(m_Element == null)
        m_Element = new IntElement(m_Range, true);
      int element = ((IntBlock)m_CurrentBlock).getValue(m_CurrentPosition);
      m_Element.setElementNr(element);
      return m_Element.getIntLabel();
    }
    catch (InternalException ex)
    {
      m_ErrorHandler.handleException(ex);
    }
    // This is the fallback after an error has been passed to the handler.
    return 0;
  }


/******************************************************************************
 * String value.
 *****************************************************************************/
  @Override
  public String asString()
  { logger.trace("{}: asString", m_Parent.m_LogName);
    try
    {
      // The check is the mirror of asInt: integer ranges are rejected, and a plain Element is
      // created to supply the string label.
      if(m_Range.getElementSpace().isInteger())
        m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "The range is a subset of Integers.");
      onPosition();
      if(m_Element == null)
        m_Element = new Element(m_Range, true);
      int element = ((IntBlock)m_CurrentBlock).getValue(m_CurrentPosition);
      m_Element.setElementNr(element);
      return m_Element.getLabel();
    }
    catch (InternalException ex)
    {
      m_ErrorHandler.handleException(ex);
    }
    // This is the fallback after an error has been handled.
    return "";
  }


/******************************************************************************
 * For ident representation.
 *****************************************************************************/
  @Override
  protected String valueToString()
  {
    // The text representation is the label from asString, so the same integer-range check applies.
    return asString();
  }


}
