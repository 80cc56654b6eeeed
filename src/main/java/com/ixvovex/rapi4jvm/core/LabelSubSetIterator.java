/*
 * Iterates a label subset's element-number list, exposing the current position through a sorted
 * Element wrapped in a ConstElement. String lookups become element numbers via the parent's
 * element space before searching; integer lookups are refused.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.IntArrayList;

import com.ixvovex.aimmssdk.IxvovexMessageCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LabelSubSetIterator extends BaseSubSetIterator {
	private static Logger logger = LoggerFactory.getLogger(LabelSubSetIterator.class);
	
	public LabelSubSetIterator(IntArrayList elements, BaseSet parent, ErrorHandler errorHandler) {
		super(elements, parent, errorHandler);
		// also for a subset, set-iterator is sorted if in siused
		m_Element = new Element(parent, true);
		m_ElementWrapper = new ConstElement(m_Parent.m_Session, m_Element);
	}

    public boolean lowerBoundLabel(String label) {
		logger.trace("{}: lowerBoundLabel({})", m_Parent.m_Name, label);
    	try {
			int elem = m_Parent.getElementSpace().getElement(label);
			return searchElNr(elem);
		} catch (InternalException e) {
			// Failures go to the error handler instead of propagating, so the caller sees only
			// false.
			m_ErrorHandler.handleException(e);
			return false;
		}
    }

    public boolean lowerBoundLabel(int label) {
		logger.trace("{}: lowerBoundLabel({})", m_Parent.m_Name, label);
    	// This overload always reports invalid use and returns false without searching.
    	m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "Iterator on label set.");
        return false;
    }
}
