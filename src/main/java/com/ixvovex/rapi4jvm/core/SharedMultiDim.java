/*
 * Counts outstanding flushes of multidimensional data for a MultiDimAdmin and holds back closing
 * the remote data handle until they are done. addFlush counts a flush, and flushComplete
 * decrements the count when the session accepts the completion and signals waiters. A handle
 * deferred by closeRapiData is closed once the count reaches zero or a timeout clears it.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.rapi4jvm.generated.RAPI.IData;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
class SharedMultiDim extends GeneralDataReceiver
{
    private static Logger logger = LoggerFactory.getLogger(SharedMultiDim.class);
	
    private IData m_RapiData=null;	//kept alive till data acknowledged or dies by time out.
    int m_FlushCount = 0;
    MultiDimAdmin m_Admin;

    public SharedMultiDim(MultiDimAdmin admin, String name)
    {
        super(admin.m_Session, name);
        m_Admin = admin;
    }

    @Override
    boolean dataReceived()
    { 
        // Data counts as received once no flush is outstanding.
        return m_FlushCount== 0; 
    }
    void handleTimeOut()
    {
        m_Lock.lock();            
        this.m_FlushCount= 0;

        if ( m_RapiData!=null )
        {
        	m_RapiData.close();	
            m_RapiData= null;
        }
        m_Lock.unlock();
    }
    @Override
    void onTimeOut()
    {
        // Clears the count, then has the admin's current flusher handle the timeout and detaches
        // it before telling the session.
        this.m_FlushCount= 0;

        m_Admin.m_CurrentFlusher.onTimeOut();
        m_Admin.m_CurrentFlusher= null;
        m_Session.timeOutMultiDimFlush(this.m_Admin);
    }
    void addFlush()
    {
        m_Lock.lock();            
        ++m_FlushCount; 
        m_Lock.unlock();
    }
    void removeFlush()
    {
        logger.trace("{}: removeFlush()", this.m_Name);
        m_Lock.lock();            
        // Clears all outstanding flushes at once rather than subtracting one.
        this.m_FlushCount= 0;
        m_Lock.unlock();
    }
    boolean flushComplete(int requestNr, Status status)//returns true if the flush is really complete!!
    {
        logger.debug("{}: flushComplete(reqnr:{})", this.m_Name, requestNr);
        m_Lock.lock();            
        // The count drops only when the session accepts the completion. The result tells whether
        // none remain; two added flushes need two accepted completions before it is true.
        if ((m_Session!=null)&&(m_Session.flushOK(requestNr, status,this)))
        {
            --m_FlushCount;
            m_Condition.signal();
        }
        boolean ret= m_FlushCount== 0;
        if ( m_RapiData!=null && ret)
        {
        	this.m_RapiData.close();
            this.m_RapiData= null;
        }
        m_Lock.unlock();
        return ret;
    }
    void closeRapiData(IData rapiData)	//called from multi dim view, when user closes it
    {
        m_Lock.lock();            
        // While flushes are pending the handle is kept, and flushComplete or handleTimeOut closes
        // it later.
        if ( m_FlushCount== 0 ) rapiData.close();//immediately
        else m_RapiData= rapiData;	//do not close yet, but when flush is done or a time out is seen.
        m_Lock.unlock();
    }
    @Override
    void handleMessages() throws InternalException
    {
		// The session is told this receiver's error was handled before the inherited reporting
		// runs.
		m_Session.errorHandled(this);
        super.handleMessages();
    }
}
