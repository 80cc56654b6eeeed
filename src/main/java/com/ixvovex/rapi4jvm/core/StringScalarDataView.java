/*
 * Scalar string data view whose value and cardinality follow the change rule of the string scalar,
 * writing out through doWrite. frontendSetEmpty resets to the default with cardinality 0 and does
 * not write.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StringScalarDataView  extends BaseScalarDataView {
	
	private static Logger logger = LoggerFactory.getLogger(StringScalarDataView.class);
	
	StringScalarDataView(IData wrapped, MultiDimAdmin mda, Filter filter){
		super(wrapped, mda, filter);
	}	
	
	void dtor()throws InternalException {
		logger.trace("{}: dtor", m_LogName);
		super.dtor();
	}
	
	public ValueType getValueType() { 
		logger.trace("{}: getValueType()", m_LogName);
    	return ValueType.vtString; 
	}

	
	void frontendSetEmpty() 
	{
		m_Card = 0;
		m_Value.sval = m_Default.sval;
	}

	protected void internalSetStringValue(String value, boolean bIfElementParameterInsertElemIntoRange) throws InternalException{
		logger.trace("{}: internalSetStringValue({})", m_LogName, value);
		// A negative m_Card means there is no value yet, so the first write always happens;
		// afterwards an unchanged string triggers no doWrite.
		if ((m_Card < 0) || (!m_Value.sval.equals(value))) {
			m_Card = (!value.equals(m_Default.sval)) ? 1 : 0;
			m_Value.sval = value;
			doWrite();
		}
	}
	
	protected String internalGetStringValue(){
		logger.trace("{}: internalGetStringValue()", m_LogName);
		return m_Value.sval;
	}

    public String toString(){
    	return super.toString() + ": " + asString(); }
}
