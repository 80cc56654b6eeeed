/*
 * Scalar string identifier that keeps its value in m_Value.sval and its cardinality in m_Card.
 * setValue stores a value and calls handleNewValue only when the value differs or the cardinality
 * is still negative. empty writes the default through the same path.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final
class StringScalar extends BaseScalar {

	private static Logger logger = LoggerFactory.getLogger(BaseData.class);
	
	public StringScalar(IData wrapped, Session session, String name) {
		super(wrapped, session, name);
	}
	
	public String toString(){
		return getName() + ": \"" + asString() + "\""; 
	}
	
	public void empty(){
		logger.info("{}: empty", m_Name);
		setValue(m_Default.sval);
	}
	
	public ValueType getValueType() { 
		logger.trace("{}: getValueType", m_Name);
		return ValueType.vtString; 
	}
	
    public String asString(){
    	logger.trace("{}: asString", m_Name);
		try {
			this.retrieveValue();
			return m_Value.sval;
		} 
		catch (InternalException ex)	{ 
			m_ErrorHandler.handleException(ex);  
			return null;
		}
	}
    
	public void setValue(String value){
		logger.trace("{}: setValue({})", m_Name, value);
		try	{
			errorIfReadOnly();
			// A negative m_Card forces the first write even if the string already matches. The new
			// cardinality is 0 when the value equals the default and 1 otherwise, e.g. writing the
			// default string gives 0.
			if ((m_Card < 0) || (!m_Value.sval.equals(value))) {
				m_Card = (!value.equals(m_Default.sval)) ? 1 : 0;
				m_Value.sval = value;
				handleNewValue();
			}
		}
		catch(InternalException ex){
			m_ErrorHandler.handleException(ex);	
		}
	}
}
