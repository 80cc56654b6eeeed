/*
 * Base for scalar (zero-dimensional) data. init runs initScalar through the session's error
 * handler to fill the default value, the current value and the read-only flag, and derives a
 * cardinality of 0 when the value equals the default, otherwise 1. That cardinality is cached in
 * m_Card; onChanged resets it to -1 and retrieveValue then reads the value again with find on a
 * one-entry tuple. The typed setters and getters here all just report a type error naming
 * valuetype(). handleNewValue marks the scalar dirty in the session and then writes m_Value back.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.DataType;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.IScalarData;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class BaseScalar extends BaseData implements IScalarData
{
    private  static Logger logger = LoggerFactory.getLogger(BaseScalar.class);
	
	
	protected  Value m_Value = new Value();
	protected Value m_Default = new Value();
	
	
	public BaseScalar(IData wrapped, Session session, String name) {
		super(wrapped, session, name);
		m_ErrorHandler = new ErrorHandler(session,name);
	}
	
	class ScalarInitializer implements RapiCallCatch
	{
		/**
		 * Used as an in-out holder: init seeds it with the current read-only flag and initScalar
		 * writes the resulting flag into it.
		 */
		AtomicReference<Boolean> m_ScalarReadOnly = new AtomicReference<Boolean>();
		@Override
		public void run(Status status) throws Exception {
			logger.debug("{}: initScalar()",m_Name);
			m_Wrapped.initScalar(m_Default, m_Value, m_ScalarReadOnly, status);		
		}
		@Override
		public String getFuncName() {
			return "initScalar";
		}
	}	
	
	@Override
	void dtor() throws InternalException {
		m_Value = null;
		m_Default = null;
		super.dtor();
	}
	
	@Override
	void init() throws InternalException {

		try
		{
			ScalarInitializer si = new ScalarInitializer();
			si.m_ScalarReadOnly.set(m_ReadOnly);
			m_Session.m_ErrorHandler.safeCall(si);
			// With default 0 and value 0 the cardinality is 0; with value 3 it is 1.
			m_Card = m_Default.equals(m_Value) ? 0 : 1;
			m_ReadOnly = si.m_ScalarReadOnly.get();
		} catch ( InternalException ex ) {
			// release the wrapped data before passing the error on
			m_Wrapped.close();
			throw ex;
		}
	}

	@Override
	void onChanged(int dataversion) {
		logger.debug("{}: onChanged()",m_Name);
		// Forces the next getCardinality to read the value again.
		m_Card = -1;
	}
	@Override
	public DataType getType() {
		logger.trace("{}: getType()",m_Name);
		return DataType.tScalar;
	}
	@Override
	public int getDimension() {
		logger.trace("{}: getDimension()",m_Name);
		return 0;
	}
	@Override
	public int getCardinality() {
		logger.trace("{}: getCardinality()",m_Name);
		try 
		{
			retrieveValue();
			return m_Card;
		} 
		catch (InternalException ex) 
		{
			m_ErrorHandler.handleException(ex);
		}
		// -1 is returned only after a handled error.
		return -1;
	}

	@Override
	public void setValue(double value)  {
		logger.trace("{}: setValue({})",m_Name,value);		
		m_ErrorHandler.eSetDouble( valuetype());
	}

	@Override
	public void setValue(int value)
	{
		logger.trace("{}: setValue({})",m_Name,value);
        m_ErrorHandler.eSetInt(valuetype());
	}

	@Override
	public void setValue(IElement value)
	{
		logger.trace("{}: setValue({})",m_Name, ((BaseElement)value).getElementNr());
        m_ErrorHandler.eSetElement(valuetype());
	}

	@Override
	public void setValue(String value)
	{
		logger.trace("{}: setValue({})",m_Name,value);
        m_ErrorHandler.eSetString(valuetype());
	}

	@Override
	public IElement createElementValue()
	{
		logger.trace("{}: createElementValue",m_Name);
        m_ErrorHandler.eGetElement(valuetype());
		// null is returned after the type error is reported.
		return null;
	}

	@Override
	public int asInt() 	{
		logger.trace("{}: asInt",m_Name);
                m_ErrorHandler.eGetInt(valuetype());
		return 0;
	}

	@Override
	public double asDouble() {
		logger.trace("{}: asdouble",m_Name);
                m_ErrorHandler.eGetDouble(valuetype());
		return 0;
	}

	@Override
	public String asString() {
		logger.trace("{}: asString",m_Name);
                m_ErrorHandler.eGetString(valuetype());
		return null;
	}

	@Override
	public IElement asElement()  {
		logger.trace("{}: aselement",m_Name);
		m_ErrorHandler.eGetElement(valuetype() );
		return null;
	}

	
	//////////////////////////////////
	// implementation
	//////////////////////////////////

	void retrieveValue() throws InternalException {
		// Queries only when the cached cardinality is unknown.
		if ( m_Card < 0 )
		{
			logger.debug("{}: retrieveValue",m_Name);
			m_ErrorHandler.safeCall(new RapiCallCatch() {
				public void run(Status status) throws Exception {
					int[] tuple = {0};
					// find returning true means a value is present, giving cardinality 1,
					// otherwise 0.
					m_Card = m_Wrapped.find(tuple, m_Value,status) ? 1 : 0;
				}
				@Override
				public String getFuncName() {
					return "getScalarValue";
				}
			});			
		}
	}
	void handleNewValue() throws InternalException {
		logger.debug("{}: handleNewValue()",m_Name);
		// The scalar is marked dirty in the session before the new value is written.
		m_Session.setScalarDirty(m_Name);
		m_ErrorHandler.safeCall(new RapiCallCatch() {
			public void run(Status status) throws Exception {
				m_Wrapped.setScalarValue(m_Value,status);
			}
			@Override
			public String getFuncName() {
				return "setScalarValue";
			}
		});						
	}

}
