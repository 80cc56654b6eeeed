/*
 * Multidimensional view whose values are elements of a range set. A read goes through find, which
 * runs a finder for the tuple and loads the resulting element number into the single reused
 * element m_Value. getElement then returns the one constant wrapper around that element. A write
 * checks read-only state, the tuple and the element, prepares the admin for writing, and appends
 * the element number to an ElementBuffer created on first use. Iteration uses ElementIterator,
 * which shares this view's range.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.ITuple;
import com.ixvovex.aimmssdk.Tuple;
import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ElementDataView extends MultiDimView
{
  private static Logger logger = LoggerFactory.getLogger(ElementDataView.class);

  Element m_Value;
  ConstElement m_ValueWrapper;
  BaseSet m_Range;

/******************************************************************************
 * Main ctor.
 *****************************************************************************/
  public ElementDataView(IData wrapped, MultiDimAdmin admin, Filter filter, DataCallBack cb, int dimension, BaseSet range)
  {
    super(wrapped, admin, filter, cb, dimension);
    logger.trace("{}: ctor view", m_LogName);
    m_Range = range;
    // The range's reference count is raised here so the range outlives its users; internalClose
    // closes it together with the set of m_Value.
    m_Range.increaseRefCnt();
    // An integer range gets an IntElement; any other range gets a plain Element. The wrapper
    // created below is built over whichever one was chosen.
    if(m_Range.getElementSpace().isInteger())
      m_Value = new IntElement(m_Range, true);
    else
      m_Value = new Element(m_Range, true);
    m_ValueWrapper = new ConstElement(m_Session, m_Value);
  }


/******************************************************************************
 * dtor.
 *****************************************************************************/
  @Override
  void dtor() throws InternalException
  { logger.trace("{}: dtor", m_LogName);
    m_Value = null;
    m_Range = null;
    super.dtor();
  }


/******************************************************************************
 * Get or create the buffer.
 *****************************************************************************/
  ElementBuffer elementBuffer()
  {
    // The buffer is created on the first write. The cast relies on m_Buffer only ever being set
    // here for this view.
    if(m_Buffer == null)
      m_Buffer = new ElementBuffer(this);
    return (ElementBuffer) m_Buffer;
  }


/******************************************************************************
 * The set may need to be closed even though we already closed ourselves.
 *****************************************************************************/
  @Override
  void internalClose() throws InternalException
  {
    // m_Range is null after dtor, so a view that was already destroyed skips closing the sets and
    // goes straight to the base close.
    if(m_Range != null)
    {
      m_Value.m_Set.internalClose();
      m_Range.internalClose();
    }
    super.internalClose();
  }


/******************************************************************************/
  @Override
  public ValueType getValueType()
  {
    logger.trace("{}: getValueType()", m_LogName);
    return ValueType.vtElement;
  }


/******************************************************************************/
  @Override
  public IElement getElement(Tuple tuple)
  {
    try
    {
      // The Tuple overload first converts the position into m_Tuple and then delegates to the
      // ITuple overload. Any InternalException is passed to the handler and null is returned.
      setToMyTuple(tuple);
      return getElement(m_Tuple);
    }
    catch(InternalException ex)
    {
      m_ErrorHandler.handleException(ex);
      return null;
    }
  }


/******************************************************************************
 * Look up the value at the tuple into m_Value.
 *****************************************************************************/
  void find(ITuple tuple) throws InternalException
  {
    m_Admin.prepareForRead();
    finder find = new finder(tuple, Value.VALTYPE_ELEM);
    // The finder runs under safeCall. Its ival result is the element number copied into m_Value.
    m_ErrorHandler.safeCall(find);
    m_Value.setElementNr(find.m_Value.ival);
  }


/******************************************************************************/
  @Override
  public IElement getElement(ITuple tuple)
  { logger.trace("{}: findElement({})", m_LogName, ((BaseTuple)tuple).toLogString());
    try
    {
      find(tuple);
      // The same wrapper instance is returned on every call, and it wraps m_Value, which each
      // lookup overwrites.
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
  public void setValue(Tuple pos, IElement value)
  {
    try
    {
      // The position is converted into m_Tuple by setToMyTuple, unlike insert, which uses
      // insertToMyTuple.
      setToMyTuple(pos);
      setValue(m_Tuple, value);
    }
    catch(InternalException ex)
    {
      m_ErrorHandler.handleException(ex);
    }
  }



/******************************************************************************
 * The value is an element from our ranging set.
 *****************************************************************************/
  @Override
  public void setValue(ITuple pos, IElement value)
  { logger.trace("{}: setValue({})", m_LogName, ((BaseTuple)pos).toLogString());
    try
    {
      // Checks run in this order: read-only state, tuple validity, then element validity. Only
      // after that is the element number read and the admin prepared for writing.
      m_Admin.errorIfReadOnly();
      if(!pos.isValid())
        m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Invalid tuple.");
      if(!((BaseElement)value).validNumber())
        m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Invalid element.");
      int element = ((BaseElement)value).getElementNr();
      m_Admin.prepareForWrite(this);
      elementBuffer().add(pos, element);
    }
    catch(InternalException ex)
    {
      m_ErrorHandler.handleException(ex);
    }
  }


/******************************************************************************/
  @Override
  MultiDimIterator newIter(Filter filter, int dim)
  {
    // A null filter gives an iterator over the whole view; otherwise the iterator is built from
    // the filter and the given dimension.
    if(filter == null)
      return new ElementIterator(this);
    return new ElementIterator(filter, dim, this);
  }


/******************************************************************************/
  @Override
  int valueSize()
  {
    logger.trace("{}: valueSize()", m_LogName);
    // This matches the trailing Size.INT of each ElementBuffer entry.
    return Size.INT;
  }


/******************************************************************************
 * Set an empty value to some other value.
 *****************************************************************************/
  @Override
  public void insert(Tuple pos, IElement value)
  { logger.trace("insert(element)");
    try
    {
      // insert prepares the tuple with insertToMyTuple and then uses internalSetValue. That method
      // repeats setValue's checks but throws InternalException instead of handling it itself.
      insertToMyTuple(pos);
      internalSetValue(m_Tuple, value);
    }
    catch(InternalException ex)
    {
      m_ErrorHandler.handleException(ex);
    }
  }



/******************************************************************************
 * The value is an element from our ranging set.
 *****************************************************************************/
  void internalSetValue(ITuple pos, IElement value) throws InternalException
  { logger.trace("{}: internalSetValue({})", m_LogName, ((BaseTuple)pos).toLogString());
    // The steps match setValue(ITuple, IElement), but errors propagate to the caller, here insert,
    // which handles them.
    m_Admin.errorIfReadOnly();
    if(!pos.isValid())
      m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Invalid tuple.");
    if(!((BaseElement)value).validNumber())
      m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Invalid element.");
    int element = ((BaseElement)value).getElementNr();
    m_Admin.prepareForWrite(this);
    elementBuffer().add(pos, element);
  }

}
