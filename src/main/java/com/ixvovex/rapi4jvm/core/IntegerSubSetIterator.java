/*
 * Iterates a retrieved list of element numbers of an integer subset, reusing a single IntElement
 * exposed through a ConstElement wrapper. lowerBoundLabel(int) shifts the label by
 * IntegerElementSpace.IE_OFFSET and searches by element number; the string form is rejected.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.IntArrayList;

import com.ixvovex.aimmssdk.IxvovexMessageCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
class IntegerSubSetIterator extends BaseSubSetIterator {
    private static Logger logger = LoggerFactory.getLogger(IntegerSubSetIterator.class);

    public IntegerSubSetIterator(IntArrayList elements, BaseSet parent, ErrorHandler errorHandler) {
        super(elements, parent, errorHandler);
        // The element is created with the iterated set, and the wrapper hands it out read-only
        // through the session.
        m_Element = new IntElement(parent, true);
        m_ElementWrapper = new ConstElement(m_Parent.m_Session, m_Element);
    }

    public boolean lowerBoundLabel(int label) {
        logger.trace("{}: lowerBoundLabel({})", m_Parent.m_Name, label); //$NON-NLS-1$
        // integer labels map to element numbers by a fixed offset
        return searchElNr(label + IntegerElementSpace.IE_OFFSET);
    }

    public boolean lowerBoundLabel(String label) {
        logger.trace("{}: lowerBoundLabel({})", m_Parent.m_Name, label); //$NON-NLS-1$
        // String labels have no meaning on an integer set, so this reports an invalid-use error
        // and returns false.
        m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "Iterator on integer set."); //$NON-NLS-1$
        return false;
    }
}
