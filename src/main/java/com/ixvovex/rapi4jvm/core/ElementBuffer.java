/*
 * Buffers element-valued writes for a multidimensional view until they are flushed. Each add
 * records the tuple through the base class and appends the element number to a parallel int list.
 * doFlush sends both lists to the wrapped back-end object in a single flushInts call. clear
 * returns the reserved byte count to the session and then empties both lists. renumber replaces
 * negative placeholder numbers in both the tuples and the values.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.IntArrayList;

import com.ixvovex.aimmssdk.ITuple;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ElementBuffer extends BufferBase
{
  private static Logger logger = LoggerFactory.getLogger(ElementBuffer.class);

  IntArrayList m_Values = new IntArrayList();


/******************************************************************************
 * ctor.
 *****************************************************************************/
  public ElementBuffer(MultiDimView data)
  {
    super(data);
    // Each entry reserves one int per dimension for the tuple plus one int for the value, so a
    // 3-dimensional view reserves four ints per entry.
    m_SingleSize = m_Dimension*Size.INT+Size.INT;
  }

/******************************************************************************
 * dtor.
 *****************************************************************************/
  @Override
  void dtor()
  {
    m_Values = null;
    super.dtor();
  }


/******************************************************************************
 * Size reserved for the buffered entries.
 *****************************************************************************/
  @Override
  int reservedSize()
  {
    // The total is the per-entry size times the number of buffered values; for example, 10 entries
    // in a 3-dimensional view give 40 ints.
    return m_SingleSize*m_Values.size();
  }

/******************************************************************************/
  @Override
  void clear()
  {
    // The reserved size must be returned before m_Values is cleared, because reservedSize reads
    // m_Values.size(); clearing first would return zero.
    m_Session.returnBufferSize(reservedSize());
    resetReserved();
    m_ElementNumbers.clear();
    m_Values.clear();
  }


/******************************************************************************
 * Send the buffered element numbers and values to the back end.
 *****************************************************************************/
  @Override
  void doFlush(int requestNr)
  { logger.info("{}: flush(reqnr:{})", m_Parent.m_LogName, requestNr);
    m_Parent.getWrapped().flushInts(requestNr, m_ElementNumbers.toArray(), m_Values.toArray());
  }


/******************************************************************************
 * Add an element value to the buffer.
 *****************************************************************************/
  void add(ITuple tup, int value) throws InternalException
  {
    // The value is parked in the shared scratch element before addTuple and read back afterwards,
    // so whatever addTuple leaves in it is what gets buffered.
    ElementSpace.s_StackElement.value = value;
    addTuple(tup);
    m_Values.add(ElementSpace.s_StackElement.value);
  }


/******************************************************************************
 * Replace indices for new inserts needing renumbering.
 *****************************************************************************/
  @Override
  void renumber(int[] actualNumbers)
  {
    super.renumber(actualNumbers);
    for(int e=0; e<m_Values.size(); e++)
    {
      // A negative value -k refers to slot k of actualNumbers, so -3 becomes actualNumbers[3];
      // non-negative values are kept.
      if(m_Values.get(e)<0)
        m_Values.set(e, actualNumbers[-m_Values.get(e)]);
    }
  }

}
