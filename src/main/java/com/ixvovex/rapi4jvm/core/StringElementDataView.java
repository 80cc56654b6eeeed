/*
 * Element-valued view whose values are handled as labels of the range set m_Range. Reads find the
 * element and return its label. Writes assign the label to the shared m_Value and pass it to
 * internalSetValue. Bulk writes use a writer that turns labels into element numbers within the
 * range. insert either adds the label to the range or requires it to exist already, then buffers
 * the element number. Failures go to the error handler, after which reads return null.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.ITuple;
import com.ixvovex.aimmssdk.Tuple;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringElementDataView extends ElementDataView {
	
	private static Logger logger = LoggerFactory.getLogger(StringElementDataView.class);
	
	StringElementDataView(IData wrapped,
						  MultiDimAdmin admin,
			              Filter filter,
			              DataCallBack cb,
			              int	dimension,
			              BaseSet r){
		super(wrapped,admin,filter,cb,dimension,r);
	}
	
	public String getString(ITuple tuple)	{
    	logger.trace("{}: findString({})", m_LogName, ((BaseTuple)tuple).toLogString());
		try	{
			find(tuple);
			return m_Value.getLabel();  
		} 
		catch (InternalException ex)	{ 
			m_ErrorHandler.handleException(ex);  
			return null;
		}
	}
	
	
	public void setValue(ITuple pos, String value){
		// m_Value is reused scratch state; the label must be assigned before internalSetValue,
		// which takes the element from it.
		try { 	m_Value.assignLabel(value);      
				internalSetValue(pos, m_Value);  }
		catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
	
	public String getString(Tuple tuple){
		try	{
			setToMyTuple(tuple);
			return getString(m_Tuple);
    	}
    	catch(InternalException ex){
	    	m_ErrorHandler.handleException(ex);	
	    	return null;
    	}
    }
	
	public void setValue(Tuple pos, String value){
		// The label is resolved before the tuple is mapped, so an unknown label fails before
		// m_Tuple is touched.
		try { 	m_Value.assignLabel(value); 
				setToMyTuple(pos);
				internalSetValue(m_Tuple, m_Value); }
		catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
	
	
	public void insert(Tuple pos, String value, boolean insertIntoRange){
    	logger.trace("{}: insert<String>({})", m_LogName, pos);
    	try {
    		m_Admin.errorIfReadOnly();
    		insertToMyTuple(pos);
    		int elem;
			// With insertIntoRange the label is added to the range and its new or existing element
			// number is used. Otherwise the label must be present in the root element space and
			// the element must also be in m_Range; each case reports its own AM_Runtime message.
			if (insertIntoRange)  elem = m_Range.internalAddLabel(value);
            else {
            	elem = m_Range.getElementSpace().getElement(value);
            	// the element space returns this marker for an unknown label
            	if (elem == BaseElement.ElementNotPresent)
            		m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "The label '" + value + "' does not exist in the root set.");
            	else if (!m_Range.inSet(elem))
            		m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "The element '" + value + "' is not in the set '" + m_Range.getName() + "'.");
            }
    		// Preparing for the write and buffering happen only after the element number has been
    		// determined.
    		m_Admin.prepareForWrite(this);
    		elementBuffer().add(m_Tuple, elem);
    	}
    	catch(InternalException ex){
    		m_ErrorHandler.handleException(ex);	
    	}
    }
	
	public void setValues(String ...val)
	{
		logger.trace("{} : setValues", m_LogName);
		try	{
			SetValuesInfo info = setValuesPrepare(val.length);
			FullDomainWriterStringToElNr domainiterator = new FullDomainWriterStringToElNr(val, m_Range);
			domainiterator.init(m_LogName, m_IndexDomains, val.length, info.m_Blocksize, m_Wrapped,info.m_RequestNr, m_ErrorHandler, m_Admin);
			// initRange is called after init and before the write pass, in both setValues and
			// setValuesCMO.
			domainiterator.initRange();
			domainiterator.doSetValuesRMO();
			m_Session.returnBufferSize(info.m_ReservedBuffer);
		} catch (InternalException ex)	{
			m_ErrorHandler.handleException(ex);
		}
	}
	
	public void setValuesCMO(String ...val)
	{
		logger.trace("{} : setValuesCMO", m_LogName);
		try	{
			SetValuesInfo info = setValuesPrepare(val.length);
			FullDomainWriterStringToElNr domainiterator = new FullDomainWriterStringToElNr(val, m_Range);
			domainiterator.init(m_LogName, m_IndexDomains, val.length, info.m_Blocksize, m_Wrapped,info.m_RequestNr, m_ErrorHandler, m_Admin);
			domainiterator.initRange();
			domainiterator.doSetValuesCMO();
			m_Session.returnBufferSize(info.m_ReservedBuffer);
		} catch (InternalException ex)	{
			m_ErrorHandler.handleException(ex);
		}
	}

	/**
	 * Returns a new element bound to m_Range, separate from the shared m_Value.
	 */
	public IElement createElementValue()	{
  		logger.trace("{}: createElementValue()", m_LogName);
  		return new com.ixvovex.rapi4jvm.core.Element(m_Range);
  	}
	
	String valuetype(){ return "string element"; }
}
