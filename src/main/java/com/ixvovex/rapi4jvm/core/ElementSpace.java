/*
 * Tracks the sets that share one element space, along with pending insert and delete flags. The
 * first signalDelete notifies the session, and checkFlushNeeded flushes everything while deletes
 * are pending. flushSetInserts and flushSetDeletes call each registered set and then reset their
 * flag. clearBuffers discards all set buffers and both flags without flushing. Subclasses supply
 * the mapping between labels and element numbers.
 */
package com.ixvovex.rapi4jvm.core;

import java.util.Date;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class ElementSpace 
{
  private static Logger logger = LoggerFactory.getLogger(ElementSpace.class);

/******************************************************************************
 * Scratch element shared by the buffers.
 *****************************************************************************/
  static StackElement s_StackElement = new StackElement();


  /**
   * A HashSet keeps one entry per set, so registering the same set twice has no further effect.
   */
  protected HashSet<BaseSet> m_Sets = new HashSet<>(); // registers sets using this range
  protected Session m_Session;
  protected boolean m_ActiveInserts = false;
  protected boolean m_ActiveDeletes = false;
  protected String m_Name;
  public LabelRootSet m_LabelRootSet;


/******************************************************************************
 * ctor.
 *****************************************************************************/
  ElementSpace(Session session, String name)
  {
    m_Session = session;
    m_Name = name;
  }

/******************************************************************************
 * dtor.
 *****************************************************************************/
  void dtor()
  {
    m_Sets = null;
    m_Session = null;
    m_Name = null;
  }

/******************************************************************************
 * The range set declares itself.
 ******************************************************************************/
void registerSet(BaseSet bs)
{
  logger.trace("{}: registerSet", m_Name);
  m_Sets.add(bs);
}


/******************************************************************************
 * The label root set declares itself.
 *****************************************************************************/
void registerSet(LabelRootSet bs)
{
  logger.trace("{}: registerSet", m_Name);
  m_Sets.add(bs);
  // Overload resolution picks this method for a LabelRootSet, which both registers the set and
  // records it as the root.
  m_LabelRootSet = bs;
}


/******************************************************************************
 * The set has gone.
 *****************************************************************************/
  void unregisterSet(BaseSet bs)
  {
    logger.trace("{}: unregisterSet", m_Name);
    // Unregistering the recorded root set also clears the root reference.
    if(bs == m_LabelRootSet)
      m_LabelRootSet = null;
    m_Sets.remove(bs);
  }


/******************************************************************************
 * The name we use.
 *****************************************************************************/
String getName()
{
  return m_Name;
}


/******************************************************************************
 * The source element space has seen a delete call; the session is signalled
 * once until the deletes are flushed.
 *****************************************************************************/
  void signalDelete()
  {
    // The session is signalled only on the first delete; later deletes find the flag already set
    // until a flush or clear resets it.
    if(!m_ActiveDeletes)
    {
      m_ActiveDeletes = true;
      m_Session.signalSetDelete();
    }
  }


/******************************************************************************
 * Whether deletes are pending.
 *****************************************************************************/
  boolean hasDelete()
  {
    return m_ActiveDeletes;
  }


/******************************************************************************
 * Marks that inserts are pending.
 *****************************************************************************/
  void signalInsert()
  {
    // Unlike signalDelete, this only sets the flag and does not notify the session.
    m_ActiveInserts = true;
  }


/******************************************************************************
 * If any delete operation has been seen after the last flush, flush all sets
 * first.
 ******************************************************************************/
void checkFlushNeeded() throws InternalException
{
  if(m_ActiveDeletes) 
    m_Session.flushAll(true, -1);
}


/******************************************************************************
 * If any inserts are active, flush them.
 *****************************************************************************/
  int flushSetInserts(int requestNr, Date timeout) throws Session.FlushException
  {
  	// The result is 0 when no inserts are pending; otherwise it is the sum of the flush counts
  	// returned by each registered set.
  	if(!m_ActiveInserts) 
  		return 0; 
    logger.trace("{}: flushSetInserts", m_Name);
    int nflushes = 0;
    for(BaseSet bs : m_Sets)
      nflushes += bs.flushInserts(requestNr, false, timeout);
    // The flag is reset only after every set has flushed, so a FlushException leaves the inserts
    // marked as pending.
    m_ActiveInserts = false;
    return nflushes;
  }


/******************************************************************************
 * If any deletes are active, flush them.
 *****************************************************************************/
  void flushSetDeletes(int requestNr, Date timeout) throws Session.FlushException
  {
    if(!m_ActiveDeletes) 
      return; 
    logger.debug("{}: flushSetDeletes", m_Name);
    for(BaseSet bs : m_Sets)
      bs.flushDeletes(requestNr, timeout);
    // As with inserts, a FlushException thrown by any set leaves the delete flag set.
    m_ActiveDeletes = false;
  }


/******************************************************************************
 * Clear the buffers of all registered sets.
 *****************************************************************************/
  void clearBuffers()
  {
    logger.trace("{}: clearBuffers", m_Name);
    for(BaseSet bs : m_Sets)
      bs.clearBuffers();
    // Both flags are reset because the pending buffers were discarded rather than flushed.
    m_ActiveInserts = false;
    m_ActiveDeletes = false;
  }


  abstract String getLabel(int elNr) throws InternalException;
  abstract int getElement(String label) throws InternalException;
  abstract void resetError();
  abstract void onChanged();
  abstract boolean isInteger();
  abstract void realizeLabels(int maxElnr);
  abstract boolean obtainElement(String label) throws InternalException;
  abstract boolean validElnr(int elnr) throws InternalException;

  boolean hasInsert()
  {
    return m_ActiveInserts;
  }


  abstract boolean rootSetDeleted(int elnr);

}
