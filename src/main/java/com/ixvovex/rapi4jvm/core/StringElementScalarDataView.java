/*
 * Scalar element parameter view that reads and writes its single value as a label of m_Range. The
 * constructor builds m_ElementValue over m_Range and wraps it in a ConstElement; reads return that
 * element's label, and writes resolve a label to an element number before internalSetElementNumber
 * stores it.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringElementScalarDataView  extends ElementScalarDataView {
	
	private static Logger logger = LoggerFactory.getLogger(StringElementScalarDataView.class);

	StringElementScalarDataView(IData wrapped, MultiDimAdmin mda, Filter filter){
		super(wrapped, mda, filter);
		m_ElementValue = new Element(m_Range, true);
		// The wrapper is built from the element created just above, so these two lines must stay
		// in this order.
		m_ValueWrapper = new ConstElement(m_Session, m_ElementValue);
	}	
	
   	protected String internalGetStringValue(){
   		logger.trace("{}: internalGetStringValue()", m_LogName);
   		return m_ElementValue.getLabel();  
   	}	
   
   	/**
   	 * With the flag set, the label is added to m_Range. Otherwise an unknown label, or one outside
   	 * the range, reports an error and returns without changing the stored element.
   	 */
   	protected void internalSetStringValue(String value, boolean bIfElementParameterInsertElemIntoRange) throws InternalException{
   		logger.trace("{}: internalSetStringValue({})", m_LogName, value);
   		int elem;
        // Adding the label yields its element number directly, skipping the existence and range
        // checks below.
        if (bIfElementParameterInsertElemIntoRange)  elem = m_Range.internalAddLabel(value);
        else {
        	elem = m_Range.getElementSpace().getElement(value);
        	// the element space returns this marker for an unknown label
        	if (elem == BaseElement.ElementNotPresent) {
        		m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "The label '" + value + "' does not exist in the root set.");
        		return;
        	}
        	if (!m_Range.inSet(elem)) {
        		m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "The element '" + value + "' is not in the set '" + m_Range.getName() + "'.");
        		return;
        	}
        }
        // Reached only when the label was added to m_Range or already belongs to it.
        internalSetElementNumber(elem);
   	}
   	
   	public IElement createElementValue(){
   		logger.trace("{}: createElementValue()", m_LogName);
    	// A new element separate from the stored value, returned for the caller to fill.
    	return new com.ixvovex.rapi4jvm.core.Element(m_Range, false);
   	}
   	
   	String valuetype(){ 
   		return "string element"; 
   	}
}
