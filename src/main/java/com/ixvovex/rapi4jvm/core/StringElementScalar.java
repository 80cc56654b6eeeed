/*
 * Scalar element identifier handled through labels of its range. The current value lives in
 * m_ElementValue, which is also wrapped in m_ValueWrapper. asString refreshes the value and
 * returns its label. setValue resolves a label to an element number and writes that number.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final
class StringElementScalar extends ElementScalar {

	private static Logger logger = LoggerFactory.getLogger(StringElementScalar.class);
	
	public StringElementScalar(IData wrapped, Session session, String name, BaseSet range) {
		super(wrapped, session, name, range);
		// The held element is built with true as its second argument, whereas createElementValue
		// passes false.
		m_ElementValue = new Element(m_Range, true);
		m_ValueWrapper = new ConstElement(m_Session, m_ElementValue);
	}

	
	public IElement createElementValue()	{
   		logger.trace("{}: createElementValue", m_Name);
   		return new Element(m_Range, false);
   	}
	
	
	public String asString(){
		logger.trace("{}: asString", m_Name);
		try {
			this.retrieveValue();
			return m_ElementValue.getLabel();  
		} 
		catch (InternalException ex)	{ 
			m_ErrorHandler.handleException(ex);  
			return null;
		}
	}
	
	public void setValue(String value){
		logger.trace("{}: setValue({})", m_Name, value);
		try	{
				// The read-only check precedes the label assignment, so a refused write leaves
				// m_ElementValue unchanged.
				errorIfReadOnly();
				m_ElementValue.assignLabel(value);  
				setElementNr(m_ElementValue.getElementNr());
		}
		catch(InternalException ex){
			m_ErrorHandler.handleException(ex);	
		}
	}
  	
	String valuetype(){ return "string element"; }
}
