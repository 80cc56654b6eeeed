/*
 * Holds the per-run state that a Procedure waits on and its callback updates, guarded by the
 * inherited lock and condition. prepareNewRun starts a run with a new number. finished and
 * cancelled, called from the callback, act only when their run number matches the current one, and
 * abort may come from another thread. waitForFinish and waitForCancel sleep in slices of the
 * heartbeat poll delay and check the remote side after each silent slice; two failed checks in a
 * row discard the session.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
class ProcedureShared extends ErrorHandler
{ 
    private static Logger logger = LoggerFactory.getLogger(ProcedureShared.class);
    
    private boolean m_Cancelled = false;
    private boolean m_Finished = false;	//set when all is ready.
	private boolean m_Running = false;
	private boolean m_Aborted= false;
	/**
	 * Result of the latest matching finish, read only when m_Finished is set.
	 */
	private int m_Result= Procedure.RETURN_ERROR;
	private int m_runNr = 0;

    public enum FinishStatus 
    {
        none,
        finished,
        timeout,
        aborted,
        heartbeatFailed
    };
	
	public ProcedureShared(Session session, String name)
	{
		super(session, name);
	}

	int prepareNewRun()
	{                       
		int ret = Procedure.RETURN_ERROR;
		m_Lock.lock();
		try
		{
			m_Running=true;
			m_Aborted=false;
			// Run numbers start at 1 and rise by one per run, so a late notice for run 3 after run
			// 4 has started does not match.
			ret = ++m_runNr;
			m_Finished= false;
			m_Cancelled= false;
		}
		finally
		{
			m_Lock.unlock();
		}
		return ret;
	}
	void finished(int runNr, int result, Status status)
	{
		logger.info("{}: finished(runNr:{})", this.m_Name, runNr);

		m_Lock.lock();
		try
		{
			// The status is recorded even for a stale run number; only the finish flag and result
			// are tied to the current run.
			setStatus_nolock(status);
			if (runNr== m_runNr)
			{
				m_Finished= true;
				m_Result= result;
				m_Condition.signal();
			}
		}
		finally
		{
			m_Lock.unlock();
		}
	}
	
	void cancelled(int runNr)
	{
		logger.info("{}: cancelled(runNr:{})", this.m_Name, runNr);
				
		m_Lock.lock();
		try
		{                         
			if (runNr == m_runNr)
			{
				m_Cancelled= true;
				m_Condition.signal();
			}
		}
		finally
		{
			m_Lock.unlock();
		}
	}

	FinishStatus waitForFinish(int timeout, AtomicReference<Integer> returnValue)
	{
		
		FinishStatus status = FinishStatus.none;
		
		m_Lock.lock();
		int nMsHeartbeatPollDelay = m_Session.getCore().getConfig().getHeartbeatPollDelay();
		int nCheckFail = 0;
		int nMaxCheckFail = 2;
		
		try
		{
			// With a non-negative timeout each wait ends at the earlier of the next poll and the
			// deadline. For example, timeout 5000 with poll delay 2000 wakes at 2000 and 4000 to
			// check liveness, then stops at 5000 as a timeout.
			if ( timeout>= 0 )
			{
				Date finalTimeout= new Date(new Date().getTime() + timeout);
				
				while ((!m_Finished)&&
				    (!m_Aborted) && 
				    (nCheckFail < nMaxCheckFail))
				{
					Date untilNext = new Date(new Date().getTime() + nMsHeartbeatPollDelay);
					Date until = null;
					if (untilNext.before(finalTimeout))
						until = untilNext;
					else
						until = finalTimeout;
					
					// awaitUntil returns false when the time ran out; after a signal the loop only
					// rechecks its flags, with no liveness check.
					if (m_Condition.awaitUntil(until) == false)
					{
				        if (finalTimeout.before(new Date()))
				            break;
				        
				        // A successful check resets the failure count, so only two failures in a
				        // row end the wait.
				        if (!m_Session.isRemoteAlive())
				        {
				            nCheckFail++;
				            continue;
				        }
				        nCheckFail = 0;
					}
				}
			}
			else
				while ((!m_Finished)&&
				    (!m_Aborted) && 
				    (nCheckFail < nMaxCheckFail))
				{
					Date until = new Date(new Date().getTime() + nMsHeartbeatPollDelay);
					if (m_Condition.awaitUntil(until) == false)
					{
				        if (!m_Session.isRemoteAlive())
				        {
				            nCheckFail++;
				            continue;
				        }
				        nCheckFail = 0;
					}
				}
			
			// Two missed heartbeats in a row discard the whole session, not just this run.
			if (nCheckFail >= nMaxCheckFail)
			{
				m_Session.throwAwaySession();
			}
			
			if ( m_Finished ) 
				returnValue.set(m_Result);
			
			// When several conditions hold, finished wins, then aborted, then heartbeat failure,
			// otherwise timeout.
			status = m_Finished?FinishStatus.finished:
				m_Aborted?FinishStatus.aborted:
					nCheckFail >= nMaxCheckFail?FinishStatus.heartbeatFailed:FinishStatus.timeout;
		}
		catch(InterruptedException e)
		{
			// On interrupt the status stays none and the thread's interrupt flag is restored for
			// the caller.
			logger.warn("InterruptedException", e);
			Thread.currentThread().interrupt();
		}
		finally
		{
			// Cleared in every case, so a later abort reports that no run was in progress.
			m_Running= false;
			m_Lock.unlock();
		}
        return status;
	}

	/**
	 * Uses the same polling as waitForFinish but ends on cancel or finish; returns true only if
	 * the cancel confirmation arrived.
	 */
	boolean waitForCancel(int timeout)
	{
		boolean cancelled = false;

		m_Lock.lock();
		int nMsHeartbeatPollDelay = m_Session.getCore().getConfig().getHeartbeatPollDelay();
		int nCheckFail = 0;
		int nMaxCheckFail = 2;

		try
		{
			if ( timeout>= 0 ) //otherwise we wait forever.
			{
				Date finalTimeout = new Date(new Date().getTime() + timeout);

				while((!m_Cancelled)&&
					(!m_Finished) && 
					(nCheckFail < nMaxCheckFail))
				{
					Date untilNext = new Date(new Date().getTime() + nMsHeartbeatPollDelay);
					Date until = null;
					if (untilNext.before(finalTimeout))
						until = untilNext;
					else
						until = finalTimeout;

					if (m_Condition.awaitUntil(until) == false)
					{
				        if (finalTimeout.before(new Date()))
				            break;
				        
				        if (!m_Session.isRemoteAlive())
				        {
				            nCheckFail++;
				            continue;
				        }
				        nCheckFail = 0;
					}
				}
			}
			else
				while((!m_Cancelled)&&
					(!m_Finished) && 
					(nCheckFail < nMaxCheckFail))
				{
					Date until = new Date(new Date().getTime() + nMsHeartbeatPollDelay);
					if (m_Condition.awaitUntil(until) == false)
					{
				        if (!m_Session.isRemoteAlive())
				        {
				            nCheckFail++;
				            continue;
				        }
				        nCheckFail = 0;
					}
				}
			
			if (nCheckFail >= nMaxCheckFail)
			{
				m_Session.throwAwaySession();
			}

			cancelled = m_Cancelled;
		}//if we are woken up, but our cancel condition is not yet true, we start waiting again, until the timeout.
		catch(InterruptedException e)
		{
			logger.warn("InterruptedException", e);
			Thread.currentThread().interrupt();
		}
		finally
		{
			m_Lock.unlock();
		}
		return cancelled;
	}

	boolean abort()
	{
		m_Lock.lock();
		// Setting the flag and signalling under the lock wakes a waitForFinish in progress. The
		// result tells whether a run was between prepareNewRun and the end of its wait.
		m_Aborted=true;
		boolean ret = m_Running;
		m_Condition.signal();
		m_Lock.unlock();
		return ret;
	}
}
