/*
 * Receives a set's element numbers from the remote side in chunks and tracks whether all have
 * arrived, using the inherited lock and condition. prepareRetrieveElements sizes the set's element
 * list and starts a new request number. onData fills the list at the given offset and marks it
 * fully retrieved when the received count reaches the cardinality. A request counter drops stale
 * data: onData ignores any request but the latest, and a failing status or a timeout moves the
 * counter on.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.IntArrayList;

import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
class SharedElementArray extends GeneralDataReceiver
{
	
    private static Logger logger = LoggerFactory.getLogger(SharedElementArray.class);
	
    enum DataStatus
    { //used to know if GetData has been called
        none,
        retrieving,
        fullyRetrieved,
        shuttingDown
    };

    private DataStatus m_DataStatus = DataStatus.none;
    private BaseSet m_Set;
    private int m_nRetrieved = 0;
    private int m_Card;
    /**
     * Number of the latest request; only data carrying this number is accepted.
     */
    private int m_nActiveReq = 0;//to avoid multi-set problems.

    @Override
    void dtor()
    {
        this.m_Set= null;        
    	super.dtor();
    }
    @Override
    boolean dataReceived()
    { 
        return m_DataStatus== DataStatus.fullyRetrieved; 
    }

    public SharedElementArray(BaseSet set)
    {
    	super(set.m_Session, set.m_Name);
        logger.trace("{}: ctor", this.m_Name);
        this.m_Set= set;
    }

    void setDataStatus(DataStatus newDataStatus)
    {
        m_Lock.lock();            

        try
        {
            m_DataStatus= newDataStatus;
            m_Condition.signal();
        }
        finally
        {
            m_Lock.unlock();
        }
    }
    DataStatus getDataStatus()
    {
        m_Lock.lock();            
        DataStatus ret=  m_DataStatus;
        m_Lock.unlock();
        return ret;
    }

    int prepareRetrieveElements(int nCard)//: has sent request, waits for new data.
    {
        logger.trace("{}: prepareRetrieveElements()", this.m_Name);

        m_Lock.lock();            

	    // Pre-filled with nCard zeros so onData can set entries at any offset, in any order.
	    this.m_Set.m_Elements = new IntArrayList(new int[nCard]);
        this.m_Card= nCard;
        this.m_nRetrieved= 0;
        this.m_DataStatus = DataStatus.retrieving;
        // Each new request makes data still arriving for earlier requests stale.
        int ret = ++m_nActiveReq;
        m_Lock.unlock();
        return ret;
    }
    int prepareEmpty()
    { //for empty set: data is status is not retrieving; that is set as soon as the data quality is DataOk
        m_Lock.lock();       

        this.m_Set.m_Elements.clear();
        // An empty set needs no data, so it is fully retrieved at once; the asserts require that
        // no error is pending.
        this.m_DataStatus = DataStatus.fullyRetrieved;
        this.m_nRetrieved= 0;
        assert(this.m_StatusFlag==SF_NO_ERROR);
        assert(this.m_StoredMessageList.isEmpty());
        int ret = ++m_nActiveReq;
        m_Lock.unlock();
        return ret;
    }

    void flushComplete(int requestNr, Status status) 
    {
        logger.info("{}: flushComplete(reqNr:{})", this.m_Name, requestNr);
        m_Lock.lock();            
        if ( this.m_Session!=null )  //otherwise the set was destroyed, and we are in the way
        	this.m_Session.flushOK(requestNr, status);	
        m_Lock.unlock();
    }

    void onData(int requestNr, int offset, int[] elements, Status status) 
    {
        logger.info("{}: onData(reqNr:{})", this.m_Name, requestNr);
        m_Lock.lock();            
        try
        {
            if ( requestNr!= this.m_nActiveReq )
                return; 
            // A failing status ends the request: the counter moves on so later chunks are dropped,
            // and the data is marked fully retrieved.
            if (!setStatus_nolock(status))
            { //even in case, in the meantime, offline.
                ++this.m_nActiveReq;
                this.m_DataStatus = DataStatus.fullyRetrieved;
                return; 
            }

            // Chunks are stored only while retrieving. For example, with cardinality 5, chunks of
            // 3 at offset 0 and 2 at offset 3 complete the set and wake the waiter.
            if ( this.m_DataStatus == DataStatus.retrieving )
            {
                for( int i=0;i<elements.length;i++)
                {
                    this.m_Set.m_Elements.set(i+offset, elements[i]);
                }
                this.m_nRetrieved += elements.length;
                if( this.m_nRetrieved== this.m_Card)
                {
                	this.m_DataStatus = DataStatus.fullyRetrieved;
                	this.m_Condition.signal();
                }
            }
        }
        finally
        {
            m_Lock.unlock();
        }
    }
    @Override
    public void onTimeOut()
    { //can only occur after we have stored the flush, and it was refused!!!
        // Also moves the request counter on, so data still in flight for the refused request is
        // ignored.
        this.m_DataStatus = DataStatus.none;
		++this.m_nActiveReq;	//to avoid multi-set problems.
    }
}
