/*
 * Collects pending string writes for a view: add records the tuple through the base class and
 * appends the value, so both lists grow in step. clear hands the reserved amount back to the
 * session before emptying them, and doFlush sends them in one call.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.ITuple;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final
class StringBuffer  extends BufferBase{
	
	private static Logger logger = LoggerFactory.getLogger(StringBuffer.class);
	
	public StringBuffer(MultiDimView data) {
		super(data);
		// Each entry reserves one int per index plus the string estimate, e.g. dimension 2 gives
		// 2*4+20 = 28 bytes.
		m_SingleSize = m_Dimension * Size.INT + Size.STRING;
	}

	void dtor(){ 
		m_Values = null;
		super.dtor();
	}
	
	@Override
	int reservedSize() {
		return m_SingleSize * m_Values.size();
	}
	
	@Override
	void clear() {
		// reservedSize depends on m_Values.size(), so it must be read before the list is cleared.
		m_Session.returnBufferSize(reservedSize());
		resetReserved();
		m_ElementNumbers.clear();
		m_Values.clear();
	}
	
	@Override
	void doFlush(int requestNr){
		logger.info("{}: flush(reqnr:{})", m_Parent.m_LogName, requestNr);
		m_Parent.getWrapped().flushStrings(requestNr, m_ElementNumbers.toArray(), m_Values.toArray(new String[0]));
	}
	
	void add(ITuple tup, String value)throws InternalException {
		addTuple(tup);
		m_Values.add(value);		
	}

	ArrayList<String>      m_Values = new ArrayList<String>(); 
}
