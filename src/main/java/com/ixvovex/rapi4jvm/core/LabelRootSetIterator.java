/*
 * Iterates a label root set directly over element numbers and skips the holes left by empty
 * labels. The end bound is the hole count plus the set's cardinality, because element numbers
 * include the holes: cardinality 3 with holes {1} gives end 4 and visits 0, 2 and 3. reset flushes
 * pending changes and reloads the holes and the bound. next, lowerBound and lowerBoundLabel set a
 * position and then skip holes, and element and getElement read that position.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.set.IntSortedSet;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LabelRootSetIterator extends BaseSetIterator {
	private static Logger logger = LoggerFactory.getLogger(LabelRootSetIterator.class);

	private IntSortedSet m_MissingElements;
	private int m_EndElement;

	public LabelRootSetIterator(IntSortedSet missingElements, int card, LabelRootSet parent) {
		super(parent, new ErrorHandler(parent.m_Session, parent.m_Name));
		m_MissingElements = missingElements;
		// One Element and its ConstElement wrapper are reused, so element() returns the same
		// wrapper object each time, pointed at the current position.
		m_Element = new Element(parent, true);
		m_ElementWrapper = new ConstElement(m_Parent.m_Session, m_Element);

		m_EndElement = m_MissingElements.size() + card;
	}

	@Override
	void dtor() {
		m_MissingElements = null;
		super.dtor();
	}

	@Override
	public void reset() {
		logger.debug("{}: reset()", m_Parent.m_Name);
		try {
			if (m_Parent.m_ElementSpace.hasDelete() || !m_Parent.m_TempInserts.isEmpty() || !m_Parent.m_RealInserts.isEmpty())
				m_Parent.m_Session.flushAll(true, -1);

			m_Parent.getElements(); // must wait for data!
			m_MissingElements = ((LabelRootSet) m_Parent).labelSpace().m_Shared.m_Holes;
			
			final int card = m_Parent.internalGetCardinality();
			m_EndElement = m_MissingElements.size() + card;
			setRunning();
			// Set to -1 so that the first next() lands on element 0 or on the first non-hole after
			// it.
			m_CurrentPosition = -1;
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}

	@Override
	public boolean next() {
		logger.trace("{}: next()", m_Parent.m_Name);
		try {
			if (m_ItStat == IS_OUTOFDATE) {
				m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "Iterator out of date.");
			}
			if (m_ItStat == IS_ATEND) {
				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Iterator already at end!");
			}

			// Stepping past the last position sets IS_ATEND, and any later next() then reports
			// invalid use.
			++m_CurrentPosition;

			// inc position after end of holes at start!
			final boolean ret = skipMissingElements();
			if (!ret)
				m_ItStat = IS_ATEND;
			return ret;
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
		return false;
	}
	
	@Override
	int cyclicNextElNr() {
		// Wraps around: reaching the end resets the position to -1 and returns 0. With end 4 and
		// hole {1}, a step from 3 reaches 4, so 0 is returned.
		++m_CurrentPosition;
		while(m_MissingElements.contains(m_CurrentPosition)) {
			++m_CurrentPosition;			
		}
		if (m_CurrentPosition == m_EndElement) {
			m_CurrentPosition = -1;
			return 0;
		}
		
		return m_CurrentPosition;
	}

	boolean searchElNr() {
		// Cardinality is read again; a negative value returns false without changing the iterator
		// state.
		final int card = m_Parent.getCardinality();
		if (card < 0)
			return false;

		m_EndElement = m_MissingElements.size() + card;
		final boolean ret = skipMissingElements();
		if (!ret) {
			m_ItStat = IS_ATEND;
			return false;
		}

		m_ItStat = IS_RUNNING;
		return true;
	}

	// advance the current position past holes; true if still before the end
	boolean skipMissingElements() {
		while (m_MissingElements.contains(m_CurrentPosition)) {
			++m_CurrentPosition;
		}

		return m_CurrentPosition < m_EndElement;
	}

	public boolean lowerBound(IElement pos) {
		// The position is taken from the given element's number and then moved forward past any
		// holes.
		m_CurrentPosition = ((BaseElement) pos).getElementNr();
		logger.trace("{}: lowerBound({})", m_Parent.m_Name, m_CurrentPosition);

		return searchElNr();
	}

	@Override
	public void getElement(IElement pos) {
		logger.trace("{}: getElement()", m_Parent.m_Name);

		try {
			// Valid positions run from 0 up to, but not including, the end bound.
			if ((m_CurrentPosition < 0) || (m_CurrentPosition >= m_EndElement)) {
				m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "Not currently on position.");
			}
			if (m_ItStat == IS_OUTOFDATE) {
				m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "Iterator out of date.");
			}
			((BaseElement) pos).setElementNr(m_CurrentPosition);
		}
		catch(InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}

	}

	@Override
	public IElement element() {
		logger.trace("{}: element", m_Parent.m_Name);

		try {
			if (m_CurrentPosition < 0 || m_ItStat == IS_ATEND) {
				m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "Not currently on position.");
			}
			if (m_ItStat == IS_OUTOFDATE) {
				m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "Iterator out of date.");
			}
			m_Element.setElementNr(m_CurrentPosition); // no checks done here! (speed!)
			return m_ElementWrapper;
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
		return null;
	}

	public boolean lowerBoundLabel(String label) {
		logger.trace("{}: lowerBoundLabel({})", m_Parent.m_Name, label);

		try {
			// The position comes from the element space's label lookup, followed by the same
			// hole-skipping search.
			m_CurrentPosition = m_Parent.getElementSpace().getElement(label);
			return searchElNr();
		}
		catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
			return false;
		}
	}

	public boolean lowerBoundLabel(int label) {
		logger.trace("{}: lowerBoundLabel({})", m_Parent.m_Name, label);

		// Labels of this set are strings, so an integer lookup is always reported as invalid use.
		m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "Label type is not integer.");
		return false;
	}

}
