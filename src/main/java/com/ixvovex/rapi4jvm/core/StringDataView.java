/*
 * Exposes a string-valued multidimensional identifier. Single reads run a finder through the error
 * handler. Single writes and inserts are buffered in a StringBuffer that is created on first use.
 * Bulk writes of the full index domain go directly through a writer. Every public method catches
 * InternalException and passes it to the error handler, so on failure a read returns null and a
 * write does nothing. Tuple overloads first map their argument into the view's own m_Tuple and
 * then delegate to the ITuple overloads.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.ITuple;
import com.ixvovex.aimmssdk.Tuple;
import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StringDataView extends MultiDimView {
	
	private static Logger logger = LoggerFactory.getLogger(StringDataView.class);
	
	public StringDataView(IData wrapped,
			              MultiDimAdmin admin,
			              Filter filter,
			              DataCallBack cb,
			              int	dimension){
		super(wrapped, admin, filter, cb, dimension);
		logger.trace("{}: ctor view", m_LogName);
	}
			        

	
	/**
	 * Builds the buffer on the first buffered write and reuses it after that; the cast relies on
	 * this view storing only a StringBuffer in m_Buffer.
	 */
	private StringBuffer stringBuffer(){
		if (m_Buffer == null) 
    		m_Buffer = new StringBuffer(this);
    	return (StringBuffer) m_Buffer; 
	}
	
    public ValueType getValueType() {
    	logger.trace("{}: getValueType()", m_LogName);
    	return ValueType.vtString;  }
	
	
	public int valueSize() { return Size.STRING; }
	
	/**
	 * Without a filter the iterator covers the whole view; with a filter it also receives the
	 * filter and the dimension.
	 */
	MultiDimIterator newIter(Filter filter, int dim){
		if (filter == null) 
			return new StringIterator(this);
		else
			return new StringIterator(filter, dim, this);
	}
	
    /**
     * Writes all of val over the full index domain. setValuesPrepare supplies the block size, the
     * request number and the reserved amount. The writer is initialised with these, runs its RMO
     * pass, and the reservation is then returned to the session.
     */
    public void setValues(String ...val){
    	logger.trace("{} : setValues", m_LogName);
    	try{
    		SetValuesInfo info = setValuesPrepare(val.length);
	    	FullDomainWriterStringToString domainiterator = new FullDomainWriterStringToString(val);
	    	domainiterator.init(m_LogName, m_IndexDomains, val.length, info.m_Blocksize, m_Wrapped,info.m_RequestNr, m_ErrorHandler, m_Admin);
	    	domainiterator.doSetValuesRMO();
	    	m_Session.returnBufferSize(info.m_ReservedBuffer);
    	}
    	catch (InternalException ex){
    		m_ErrorHandler.handleException(ex);
    	}
    }
    
    /**
     * The same steps as setValues, except that the writer runs its CMO pass.
     */
    public void setValuesCMO(String ...val){
    	logger.trace("{} : setValuesCMO", m_LogName);
    	try{
    		SetValuesInfo info = setValuesPrepare(val.length);
	    	FullDomainWriterStringToString domainiterator = new FullDomainWriterStringToString(val);
	    	domainiterator.init(m_LogName, m_IndexDomains, val.length, info.m_Blocksize, m_Wrapped,info.m_RequestNr, m_ErrorHandler, m_Admin);
	    	domainiterator.doSetValuesCMO();
	    	m_Session.returnBufferSize(info.m_ReservedBuffer);
    	}
    	catch (InternalException ex){
    		m_ErrorHandler.handleException(ex);
    	}
    }
    
    /**
     * Maps the public tuple into m_Tuple, then reads through the ITuple overload; returns null if
     * the mapping fails.
     */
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
    
    public String getString(ITuple tuple){
    	logger.trace("{}: findString({})", m_LogName, ((BaseTuple)tuple).toLogString());
    	try	{
    		// The admin is readied for reading before the finder looks up the tuple's string
    		// value, and safeCall runs the lookup under the error handler.
    		m_Admin.prepareForRead();
    		MultiDimView.finder find = new MultiDimView.finder(tuple, Value.VALTYPE_STRING);
	    	m_ErrorHandler.safeCall(find);
	    	return find.m_Value.sval;
    	}
    	catch(InternalException ex){
    		m_ErrorHandler.handleException(ex);	
	    	return null;
    	}
    }
    
    /**
     * Unlike setValue, the position goes through insertToMyTuple. The read-only check comes first,
     * so nothing is mapped or buffered for a read-only view.
     */
    public void insert(Tuple pos, String value){
    	logger.trace("{}: insert({})", m_LogName, pos);
    	try {
    		m_Admin.errorIfReadOnly();
    		insertToMyTuple(pos);
    		m_Admin.prepareForWrite(this);
    		stringBuffer().add(m_Tuple, value);
    	}
    	catch(InternalException ex){
    		m_ErrorHandler.handleException(ex);	
    	}
    }
    
    public void setValue(Tuple pos, String value){
    	try {
    		setToMyTuple(pos);
    		setValue(m_Tuple, value);
    	}
    	catch(InternalException ex){
    		m_ErrorHandler.handleException(ex);	
    	}
    }
    
    public void setValue(ITuple pos, String value){
    	logger.trace("{}: setValue({}))", m_LogName, ((BaseTuple)pos).toLogString());
    	try {
    		m_Admin.errorIfReadOnly();
    		// An invalid tuple is reported as AM_InvalidUse before the write is prepared or
    		// buffered.
    		if (!pos.isValid())
    			m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse,"Invalid tuple.");
    		m_Admin.prepareForWrite(this);
    		stringBuffer().add(pos, value);
    	}
    	catch(InternalException ex){
    		m_ErrorHandler.handleException(ex);	
    	}
    }
	
}
