/*
 * Holds a scalar whose value is an element of an integer set. It keeps a single IntElement marked
 * as in-tuple, which a ConstElement wraps. asInt retrieves the value into that element and returns
 * its label. setValue checks that the scalar is writable, converts the label into the element and
 * stores the element number it yields.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class IntElementScalar extends ElementScalar {
	private static Logger logger = LoggerFactory.getLogger(IntElementScalar.class);

	public IntElementScalar(IData wrapped, Session session, String name, BaseSet range) {
		super(wrapped,session,name, range);
		m_ElementValue = new IntElement(m_Range, true);
		m_ValueWrapper = new ConstElement(m_Session, m_ElementValue);
	}
	@Override public IElement createElementValue() {
		logger.trace("{}: createElementValue",m_Name);
		// Unlike the held value, elements handed to callers are created with inTuple false.
		return new IntElement(m_Range, false);
	}
	@Override public int asInt() {
		logger.trace("{}: asInt",m_Name);
		try {
		    retrieveValue();
		    return m_ElementValue.getIntLabel();
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
			return 0;
		}
	}
	@Override public void setValue(int label) {
		logger.trace("{}: setValue({})",m_Name,label);
		try {
			errorIfReadOnly();
			m_ElementValue.internalSetLabel(label);
		    // The element number comes from the held element after internalSetLabel has converted
		    // the label.
		    setElementNr(m_ElementValue.getElementNr());
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
    @Override String valuetype() {return "integer element"; }
}
