/*
 * Base for data objects that wrap a generated RAPI IData handle owned by a Session. User
 * references are counted: setUserUsing adds one and close removes one, and when the count reaches
 * zero the wrapped handle is closed and the session is told to drop this object. closeAll does the
 * same without looking at the count, and dtor afterwards clears the handle, session and error
 * handler. Subclasses provide init and onChanged and set m_ErrorHandler, and the inner call
 * classes run the RAPI empty and getCardinality calls with a Status.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IData;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class BaseData implements IData
{
    private  static Logger logger = LoggerFactory.getLogger(BaseData.class);
	
	protected String m_Name;
	
	/**
	 * -1 means the cardinality is not known yet; BaseScalar reloads it while it is negative.
	 */
	protected int m_Card = -1;
	protected boolean m_ReadOnly = false;
	protected int m_UsedByUser = 0; // number of outstanding user references
	
	protected com.ixvovex.rapi4jvm.generated.RAPI.IData m_Wrapped;
	protected Session m_Session=null;
	protected ErrorHandler m_ErrorHandler;
	
	BaseData(com.ixvovex.rapi4jvm.generated.RAPI.IData wrapped, Session session, String name)
	{
		m_Wrapped = wrapped;
		m_Name = name;
		m_Session = session;
	}
	
	
	@Override
	public String getName() {
		logger.trace("{}: getName",m_Name);		
		return m_Name;
	}

	@Override
	public void close() {
		logger.info("{}: close",m_Name);		
		// Pre-decrement: after two setUserUsing calls, the first close goes 2 to 1 and does
		// nothing, and the second goes 1 to 0 and closes.
		if ( --m_UsedByUser==0 )
		{
			try {
				internalClose();
			} catch (InternalException ex) {
				// Close errors go to the error handler instead of out of close.
				m_ErrorHandler.handleException(ex);
			}
		}
	}
	
	
	//////////////////////////////////////////////
	// Extra functions
	//////////////////////////////////////////////
	
	public void closeAll() throws InternalException {
		internalClose();
	}
	
	
	
	//////////////////////////
	// implementation methods
	//////////////////////////
	void internalClose() throws InternalException {
		// The wrapped handle is closed first, then the session removes this object.
		m_Wrapped.close();
		m_Session.closeData(this);
	}
	
	
	void dtor() throws InternalException {
		m_Wrapped = null;
		m_ErrorHandler = null;
		m_Session = null;
	}
	
	void onChanged()
	{
		// -1 stands for no specific data version.
		onChanged(-1);
	}
	
	abstract void onChanged(int dataversion);
	void onFlushesTimeOut()
	{
	}
	
	
	void setUserUsing() {
		++m_UsedByUser;		
	}


	boolean usedByUser() 
	{
		return m_UsedByUser>0;	
	}


	void errorIfReadOnly() throws InternalException
	{
		if ( m_ReadOnly )
		{
			m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Write attempt on read only data.");
		}
	}
	
	
	@Override
	public String toString()
	{
		return getName();
	}
	
	
	abstract void init() throws InternalException;

	
	class EmptyCall implements RapiCallCatch
	{
		@Override
		public void run(Status status) throws Exception {
			logger.info("{}: wrapped.empty()",m_Name);		
			m_Wrapped.empty(status);		
		}
		@Override
		public String getFuncName() {
			return "empty";
		}
	}
	
	class CardCall implements RapiCallCatch
	{
		@Override
		public void run(Status status) throws Exception {
			// Stores the result in m_Card, refreshing the cached cardinality.
			m_Card = m_Wrapped.getCardinality(status);					
		}
		@Override
		public String getFuncName() {
			return "getCardinality";
		}
	}

	
	String valuetype( )
	{
		// Gives the value-type name used in type-mismatch messages, such as in BaseScalar's
		// setters.
		switch ( getValueType() )
		{
			case vtDouble: return "double";
			case vtInteger: return "int";
			case vtString: return "string";
			case vtElement: return "element";
			default: return "value type";
		}
	}


}
