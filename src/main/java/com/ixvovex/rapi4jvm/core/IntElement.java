/*
 * Represents one element of an integer set by an element number, where the number equals the
 * integer label plus IntegerElementSpace.IE_OFFSET. A label of 5 is stored as 5 + IE_OFFSET, and
 * getIntLabel subtracts the offset again. The methods that use string labels all report
 * AM_InvalidUse, except check_setLabel, which returns false. Each method that changes the element
 * number also resets m_Ordinal to -1.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IntElement extends Element {
	private static Logger logger = LoggerFactory.getLogger(IntElement.class);

	/**
	 * Creates an IntElement based on the given set. Counterpart Element.Element()
	 * @param set the set, must be an integer set
	 */
	IntElement(BaseSet set,boolean inTuple) { super(set,inTuple); }
	/**
	 * IntElementScalar passes true for its own held value and false for the elements it hands out,
	 * while this constructor leaves the flag to Element.
	 */
	IntElement(BaseSet set) { super(set);}

	@Override public IElement clone() {
		try {
			if (!validNumber()) {
				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Invalid element.");
			}
			// The clone is built with the one-argument constructor and copies only the set and the
			// element number.
			Element ret = new IntElement(this.m_Set);
			ret.m_ElementNr = m_ElementNr;
			return ret;
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
			return null;
		}
 	}
	@Override
	public String toString() {
		try {
			// Any exception from getIntLabel is turned into its message text instead of
			// propagating.
			return Integer.toString(getIntLabel());
		}
		catch (Exception e) {
			return e.getMessage();
		}
	}
	@Override public String getLabel() {
		m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "Set is a subset of Integers.");
		return null;
	}
	@Override public int getIntLabel() {
		logger.trace("getIntLabel()");
		try {
			if (!validNumber()) {
				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Element is not assigned.");
			}
			// Inverts internalSetLabel, so an element number of IE_OFFSET + 5 yields 5.
			return m_ElementNr - IntegerElementSpace.IE_OFFSET;
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
			return 0; //to satisfy the compiler
		}
	}
	@Override public void internalSetLabel(String s) throws InternalException {
		m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, String.format("Setting '%s': Set is a subset of Integers.", s));
	}
	@Override public void internalSetLabel(int label) throws InternalException {
		m_ElementNr = label + IntegerElementSpace.IE_OFFSET;
		// The cached ordinal no longer matches the new element number, so it is reset.
		m_Ordinal = -1;
		// m_ElementNr is already updated when the membership error is reported.
		if (!m_Set.inSet(m_ElementNr)) {
			m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime,"The element '" + label + "' is not in the set.");
		}
	}
	@Override public boolean check_setIntLabel(int label) {
      logger.trace("check_setIntLabel({})",label);
      try {
		// Follows the same steps as internalSetLabel but returns membership instead of reporting
		// an error.
		m_ElementNr = label + IntegerElementSpace.IE_OFFSET;
		m_Ordinal = -1;
        return (m_Set.inSet(m_ElementNr));
      } catch (InternalException ex) {
    	  m_ErrorHandler.handleException(ex);
    	  return false;
      }
	}
	@Override public boolean check_setLabel(String s) {
		return false;
	}
	@Override public void nocheck_setLabel(String s) {
		m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse,String.format("Setting '%s': Set is a subset of Integers.",s));
	}
	@Override public void nocheck_setIntLabel(int label) {
		logger.trace("nocheck_setIntLabel({})",label);
		// No membership check is made here.
		m_ElementNr = label + IntegerElementSpace.IE_OFFSET;
		m_Ordinal = -1;
	}
	@Override void internalAddLabel(String s) throws InternalException {
		m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse,String.format("Adding '%s': Set is a subset of Integers.", s));
	}
	@Override void internalAddLabel(int label) throws InternalException{
		m_Ordinal = -1;
		// The set adds the label and returns the element number that this element then holds.
		m_ElementNr = m_Set.internalAddLabel(label);
	}
}
