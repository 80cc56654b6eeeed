/*
 * Serves a multidimensional view whose values are elements of an integer set, where callers pass
 * and read integer labels. Reads call find, which fills the shared m_Value, and return its integer
 * label. setValue converts the label through m_Value before writing it as an element. insert and
 * both bulk writes first check that the range is a subset of Integers. They then buffer or stream
 * element numbers, not labels.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.ITuple;
import com.ixvovex.aimmssdk.Tuple;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntElementDataView extends ElementDataView {
	private static Logger logger = LoggerFactory.getLogger(IntElementDataView.class);

	IntElementDataView(IData wrapped, MultiDimAdmin admin, Filter filter, DataCallBack cb, int dimension, BaseSet range) {
		super(wrapped,admin,filter,cb,dimension,range);
	}
	@Override public int getInt(ITuple tuple) {
		logger.trace("{}: findInt({})",m_LogName,((BaseTuple)tuple).toLogString());
		try {
			// find loads the stored element into the shared m_Value, so the label is read right
			// after it.
			find(tuple);
			return m_Value.getIntLabel();
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
			return 0;
		}
	}
	@Override public void setValue(ITuple pos, int value) {
		try {
			// m_Value is reused as scratch, and setting the label first reports a label outside
			// the range before the tuple is used.
			m_Value.internalSetLabel(value);
			internalSetValue(pos, m_Value);
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
	@Override public int getInt(Tuple tuple) {
		try {
			setToMyTuple(tuple);
			return getInt(m_Tuple);
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
			return 0;
		}
	}
	@Override public void setValue(Tuple pos, int value) {
		try {
			// The label is converted before the tuple, so a value outside the range is reported
			// before setToMyTuple runs.
			m_Value.internalSetLabel(value);
			setToMyTuple(pos);
		    internalSetValue(m_Tuple, m_Value);
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
	@Override public void insert(Tuple pos, int value, boolean insertIntoRange) {
		logger.trace("{}: insert<int>({})",m_LogName,pos);
		try {
			m_Admin.errorIfReadOnly();
			// The range is checked again on every insert, because only an integer range can map
			// the int to an element number.
			if (!m_Range.getElementSpace().isInteger()) {
				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "The range is not a subset of Integers!");
			}
		    insertToMyTuple(pos);
		    // With value 7 the element number starts as 7 + IE_OFFSET. With insertIntoRange it is
		    // replaced by the number the range returns after adding the label, and otherwise 7
		    // must already be in the range.
		    int elem = value + IntegerElementSpace.IE_OFFSET;
		    if (insertIntoRange) {
		    	elem = m_Range.internalAddLabel(value);
		    } else {
			    if (!m_Range.inSet(elem)) {
      				m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "The element '"
      						+ value
      						+ "' is not in the set '"
      						+ m_Range.getName()
      						+ "'.");
			    }
		    }
		    m_Admin.prepareForWrite(this);
		    // The buffer receives the element number, not the integer label.
		    elementBuffer().add(m_Tuple,elem);
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
	@Override public void setValues(int... val) {
		logger.trace("{} : setValues",m_LogName);
		try {
			if (!m_Range.getElementSpace().isInteger()) {
				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "The range is not a subset of Integers!");
			}
			SetValuesInfo info = setValuesPrepare(val.length);
			// FullDomainWriterIntToElNr is given m_Range so that it can turn each int in val into
			// an element number of that range.
			FullDomainWriterIntToElNr domainiterator = new FullDomainWriterIntToElNr(val,m_Range);
			domainiterator.init(m_LogName,m_IndexDomains,val.length,info.m_Blocksize, m_Wrapped,info.m_RequestNr,m_ErrorHandler,m_Admin);
			domainiterator.initRange();
			domainiterator.doSetValuesRMO();
			m_Session.returnBufferSize(info.m_ReservedBuffer);
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
	@Override public void setValuesCMO(int... val) {
		logger.trace("{} : setValuesCMO",m_LogName);
		try {
			if (!m_Range.getElementSpace().isInteger()) {
				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "The range is not a subset of Integers!");
			}
			SetValuesInfo info = setValuesPrepare(val.length);
			FullDomainWriterIntToElNr domainiterator = new FullDomainWriterIntToElNr(val,m_Range);
			domainiterator.init(m_LogName,m_IndexDomains,val.length,info.m_Blocksize, m_Wrapped,info.m_RequestNr,m_ErrorHandler,m_Admin);
			domainiterator.initRange();
			domainiterator.doSetValuesCMO();
			m_Session.returnBufferSize(info.m_ReservedBuffer);
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
	/**
	 * Returns a new IntElement on the range, separate from the shared m_Value.
	 */
	@Override public IElement createElementValue() {
		logger.trace("{}: createElementValue()",m_LogName);
		return new IntElement(m_Range);
	}
    @Override String valuetype() {return "integer element"; }

}
