/*
 * Serves a multidimensional view whose values are ints. A single read calls prepareForRead and
 * runs a finder through the error handler, then returns the int it found. A single write checks
 * that the view is writable, calls prepareForWrite and appends the tuple and value to a buffer
 * that is created on first use. Whole-domain writes stream an int array through
 * FullDomainWriterIntToInt. InternalException goes to the error handler, after which getters
 * return 0.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.ITuple;
import com.ixvovex.aimmssdk.Tuple;
import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IntDataView extends MultiDimView {

	private static Logger logger = LoggerFactory.getLogger(IntDataView.class);

	public IntDataView(IData wrapped, MultiDimAdmin admin, Filter filter, DataCallBack cb, int dim) {
		super(wrapped, admin, filter, cb, dim);
		logger.trace("{}: ctor view",m_LogName);
	}
	/**
	 * The buffer is created on the first write, and later writes reuse the same m_Buffer held by
	 * the base class.
	 */
	private IntBuffer intBuffer() {
		if (m_Buffer == null) {
			m_Buffer = new IntBuffer(this);
		}
		return (IntBuffer)m_Buffer;
	}
	@Override public ValueType getValueType() {
		logger.trace("{}: getValueType()",m_LogName);
		return ValueType.vtInteger;
	}
	/**
	 * Create a new iterator on this view.
	 * @param filter a filter specifying the tuples to iterate over. Null if no filter specified.
	 * @param dim the dimension passed on to the iterator when a filter is given
	 * @return the newly created iterator
	 */
	@Override MultiDimIterator newIter(Filter filter,int dim) {
		// Without a filter the iterator covers the whole view, and dim is not passed on.
		if (filter == null) {
			return new IntIterator(this);
		}
		else return new IntIterator(filter,dim,this);
	}
	@Override public void setValues(int... val) {
		logger.trace("{} : setValues",m_LogName);
		try {
			SetValuesInfo info = setValuesPrepare(val.length);
			FullDomainWriterIntToInt domainiterator = new FullDomainWriterIntToInt(val);
			domainiterator.init(m_LogName,m_IndexDomains,val.length,info.m_Blocksize, m_Wrapped,info.m_RequestNr,m_ErrorHandler,m_Admin);
			domainiterator.doSetValuesRMO();
			// Gives the session back the buffer space that setValuesPrepare reserved, once the
			// writer has sent all values.
			m_Session.returnBufferSize(info.m_ReservedBuffer);
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
	@Override public void setValuesCMO(int... val) {
		logger.trace("{} : setValuesCMO",m_LogName);
		try {
			SetValuesInfo info = setValuesPrepare(val.length);
			FullDomainWriterIntToInt domainiterator = new FullDomainWriterIntToInt(val);
			domainiterator.init(m_LogName,m_IndexDomains,val.length,info.m_Blocksize, m_Wrapped,info.m_RequestNr,m_ErrorHandler,m_Admin);
			// This follows the same steps as setValues and differs only in calling doSetValuesCMO.
			domainiterator.doSetValuesCMO();
			m_Session.returnBufferSize(info.m_ReservedBuffer);
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
	/**
	 * Returns a single int from this view.
	 * @param tuple
	 * @return
	 */
	@Override public int getInt(Tuple tuple) {
		try {
			// Converts the caller's Tuple into the view's own m_Tuple, then delegates to the
			// ITuple overload.
			setToMyTuple(tuple);
			return getInt(m_Tuple);
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
			return 0;
		}
	}
	@Override public int getInt(ITuple tuple) {
		logger.trace("{}: findInt({})",m_LogName,((BaseTuple)tuple).toLogString());
		try {
			// prepareForRead runs before the lookup, and the finder is executed through safeCall
			// so that its result is read from find.m_Value.ival.
			m_Admin.prepareForRead();
			finder find = new finder(tuple,Value.VALTYPE_INT);
			m_ErrorHandler.safeCall(find);
			return find.m_Value.ival;
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
			return 0;
		}
	}
	@Override public void insert(Tuple pos, int value) {
		logger.trace("{}: insert({})",m_LogName,pos);
		try {
			// The read-only check comes first, so nothing is converted or buffered for a read-only
			// view.
			m_Admin.errorIfReadOnly();
		    insertToMyTuple(pos);
		    m_Admin.prepareForWrite(this);
			// The pair is only appended here and is sent later, when the buffer flushes all of
			// them in one flushInts call.
			intBuffer().add(m_Tuple,value);
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
	@Override public void setValue(Tuple pos, int value) {
		try {
		    setToMyTuple(pos);
		    setValue(m_Tuple, value);
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
	@Override public void setValue(ITuple pos, int value) {
		logger.trace("{}: setValue({})",m_LogName,((BaseTuple)pos).toLogString());
		try {
			m_Admin.errorIfReadOnly();
			// An invalid tuple is reported through localError before anything is buffered.
			if (!pos.isValid()) {
				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Invalid tuple.");
			}
		    m_Admin.prepareForWrite(this);
			intBuffer().add(pos,value);
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
	@Override public int valueSize() {
		logger.trace("{}: valueSize()",m_LogName);
		// This matches the value bytes counted per entry in IntBuffer.
		return Size.INT;
	}
}
