/*
 * Iterates over a string view's blocks, reading strings at the current position of the current
 * block, which is cast to StringBlock.
 */
package com.ixvovex.rapi4jvm.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StringIterator extends MultiDimIterator{
	
	private static Logger logger = LoggerFactory.getLogger(StringIterator.class);
	
	public StringIterator(MultiDimView parent){ 
		super(parent);
	}
	public StringIterator(Filter filter, int dimension, MultiDimView parent){ 
		super(parent, filter, dimension);
	}
	
	public String asString(){
		logger.trace("{}: asString()", m_Parent.m_LogName);
	    try	{
	    	// onPosition must succeed before the read; on failure an empty string, not null, is
	    	// returned.
	    	onPosition();
	    	return ((StringBlock)m_CurrentBlock).getValue(m_CurrentPosition);
	    }
	    catch(InternalException ex){
	    	m_ErrorHandler.handleException(ex);	
	    	return "";
	    }
	}

	/**
	 * Wraps the value in double quotes for display, e.g. abc becomes "abc".
	 */
	protected String valueToString(){
		return "\"" + ((StringBlock)m_CurrentBlock).getValue(m_CurrentPosition) + "\"";
	}
}
