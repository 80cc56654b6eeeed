/*
 * Collects, queues and reports the errors of one named part of a session, prefixing every message
 * with that name. Errors either go out at once (localError and onException throw an
 * InternalException, directError passes the message to the session's user callback) or are queued
 * under a fair lock by storeLocalError or setStatus. Queuing sets the status flag and wakes any
 * thread in waitSafe. handleMessages or collectMessages later drain the queue. safeCall runs one
 * remote call with a fresh Status and turns a thrown exception, or any returned status message,
 * into an InternalException.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessage;
import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;
import com.ixvovex.rapi4jvm.generated.RAPI.StatusMessage;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ErrorHandler
{
	private static Logger logger = LoggerFactory.getLogger( ErrorHandler.class );

	/**
	 * Values of m_StatusFlag; setStatus_nolock also copies any non-zero Status.flags into it, so
	 * the field can hold other values.
	 */
	final static int SF_NO_ERROR = 0;
	final static int SF_IXVOVEX_ERROR = 1;
	final static int SF_RAPI_ERROR = 2;
	/**
	 * Written under m_Lock, but hasError reads it without taking the lock.
	 */
	int m_StatusFlag;

	/**
	 * Fair lock that guards the message queue and the flag; m_Condition belongs to it, so callers
	 * of setStatus_nolock and waitSafe must hold it.
	 */
	protected ReentrantLock 	m_Lock 				= new ReentrantLock (true);
	protected Condition 		m_Condition		= m_Lock.newCondition();

	Session 					m_Session;
	/**
	 * Queue filled by storeLocalError and setStatus_nolock and emptied by handleMessages,
	 * collectMessages and resetError, all under m_Lock.
	 */
	ArrayList<IxvovexMessage> 	m_StoredMessageList = new ArrayList<IxvovexMessage>();
	String						m_Name;

	ErrorHandler(Session session, String name)
	{
		m_Session = session;
		m_Name = name;
	}

	void dtor()
	{
	}

	/**
	 * Goes through directError, so a failed cast is reported to the user callback without throwing
	 * and the caller carries on.
	 */
	void castError(String from, String to)
	{
		directError(IxvovexMessageCode.AM_InvalidUse, "Cannot cast from '" + from + "' to '" + to + "'.");
	}

	void eGetInt(String valuetype)
	{
		castError(valuetype, "int");
	}
	void eSetInt(String valuetype)
	{
		castError("int", valuetype);
	}
	void eGetDouble(String valuetype)
	{
		castError(valuetype, "double");
	}
	void eSetDouble(String valuetype)
	{
		castError("double", valuetype);
	}
	void eGetString(String valuetype)
	{
		castError(valuetype, "String");
	}
	void eSetString(String valuetype)
	{
		castError("String", valuetype);
	}
	void eGetElement(String valuetype)
	{
		castError(valuetype, "com.ixvovex.aimmssdk.IElement");
	}
	void eSetElement(String valuetype)
	{
		castError("[com.ixvovex.]aimmssdk.IElement", valuetype);
	}

	/**
	 * Always throws. With name "Filter" and message "Element is not assigned." the exception
	 * carries "Filter: Element is not assigned.".
	 */
	void localError(IxvovexMessageCode code, String message) throws InternalException
	{
		logger.error( "{}: localError({})", m_Name, message);

		InternalException ex = new InternalException();
		ex.addMessage( code, String.format("%s: %s", m_Name, message) );
		throw ex;
	}

	/**
	 * Skips the queue and the status flag and delivers a one-message list to the user callback at
	 * once.
	 */
	void directError(IxvovexMessageCode code, String message)
	{
		logger.error( "{}: directError({})", m_Name, message );

		ArrayList<IxvovexMessage> messages = new ArrayList<IxvovexMessage>();
		messages.add( new IxvovexMessage(code, String.format("%s: %s", m_Name, message)) );
		m_Session.getUserCallback().onMessages( messages );
	}

	/**
	 * Queues the message instead of throwing, sets SF_RAPI_ERROR and wakes every thread waiting in
	 * waitSafe.
	 */
	void storeLocalError(IxvovexMessageCode code, String message)
	{
		logger.error( "{}: storeLocalError({})", m_Name, message );

		m_Lock.lock();
		try
		{
			m_StoredMessageList.add( new IxvovexMessage(code, String.format("%s: %s", m_Name, message)) );
			m_StatusFlag = SF_RAPI_ERROR;
			m_Condition.signalAll();
		}
		finally
		{
			m_Lock.unlock();
		}
	}

	/**
	 * Throws one exception holding every queued message and resets the flag; the exception is
	 * built before the list is cleared. Returns quietly when the queue is empty.
	 */
	void handleMessages() throws InternalException
	{
		logger.trace( "handleMessages" );

		m_Lock.lock();
		if (m_StoredMessageList.isEmpty())
		{
			m_Lock.unlock();
			return;
		}
		m_StatusFlag = SF_NO_ERROR;

		InternalException ex = new InternalException(m_StoredMessageList);
		m_StoredMessageList.clear();
		m_Lock.unlock();
		throw ex;
	}

 	/**
 	 * Throws straight from the returned status messages, without touching the queue or the flag.
 	 */
 	private  void handleStatus(Status status) throws InternalException
	{

		logger.trace( "handleStatus(status)" );

		m_Lock.lock();
		if (status.messages.isEmpty())
		{
			m_Lock.unlock();
			return;
		}

		InternalException ex = new InternalException();
		for (StatusMessage m : status.messages)
		{
			ex.addMessage( m.code, String.format("%s: %s", m_Name, m.message) );
			logger.error( "{}: {}", m_Name, m.message );
		}
		m_Lock.unlock();
		throw ex;
	}

	/**
	 * Non-throwing counterpart of handleMessages: moves the queued messages into am, empties the
	 * queue and resets the flag.
	 */
	void collectMessages(ArrayList<IxvovexMessage> am)
	{
		m_Lock.lock();
		m_StatusFlag = SF_NO_ERROR;
		am.addAll( m_StoredMessageList );
		m_StoredMessageList.clear();
		m_Lock.unlock();
	}

	/** return value indicates whether call was successful. */
	boolean setStatus(Status status)
	{
		// Any Throwable from setStatus_nolock is swallowed and false is returned, but the lock is
		// still released.
		m_Lock.lock();
		boolean ret = false;

		try
		{
			ret = setStatus_nolock(status);
		}
		catch (Throwable e)
		{
			m_Lock.unlock();
			return ret;
		}
		m_Lock.unlock();
		return ret;
	}

	/** return value indicates whether call was successful. Method should be called with the m_Lock.*/
	boolean setStatus_nolock(Status status)
	{
		// Messages are queued and waiters woken only when there are messages. A flags value of 0
		// never overwrites an earlier error flag.
		if (status.messages.size() > 0)
		{
			logger.trace("setStatus_nolock - error" );
			for (StatusMessage m : status.messages)
			{
				logger.error(m.message);
				m_StoredMessageList.add( new IxvovexMessage(m.code, String.format("%s: %s", m_Name, m.message)) );
			}

			if (status.flags != 0)
			{
				m_StatusFlag = status.flags;
			}

			m_Condition.signalAll();
		}

		// Success depends on flags alone, so a status with messages and flags 0 returns true while
		// its messages stay queued.
		return status.flags == 0;
	}

	void onException(IxvovexMessageCode code, String funcname, Exception ex) throws InternalException
	{
		logger.error("Exception: {} ", ex.getMessage() );
		InternalException intex = new InternalException();
		intex.addMessage(code, String.format("%s.%s:%s", m_Name, funcname, ex.getMessage() ));
		throw intex;
	}

	void safeCall(RapiCallCatch call) throws InternalException
	{
		// flags starts at 0 so that a call which never sets it counts as success.
		Status status = new Status();
		status.flags  = 0;
		try
		{
			call.run(status);
		}
		catch (TimeOutException ex)
		{
			// onException always throws, so handleStatus runs only when call.run returned
			// normally.
			onException(IxvovexMessageCode.AM_Communication, call.getFuncName(), ex);
		}
		catch ( Exception ex )
		{
			onException(IxvovexMessageCode.AM_General, call.getFuncName(), ex);
		}
		handleStatus(status);
	}

	void resetError()
	{
		logger.trace( "resetError" );
		m_Lock.lock();

		try
		{
			// The queue is cleared only while the flag is set, so messages queued with flags 0
			// survive a reset.
			if (m_StatusFlag != SF_NO_ERROR)
			{
				m_StatusFlag = SF_NO_ERROR;
				m_StoredMessageList.clear();
			}
		}
		finally
		{
			m_Lock.unlock();
		}
	}

	boolean hasError()
	{
		// Read without the lock.
		return m_StatusFlag != SF_NO_ERROR;
	}

	/** in case of exceptions we unlock what we already locked and throw an local InternalException.
	 *  The caller should unlock the mutexes in their context when receiving an internal exception */
	void waitSafe() throws InternalException
	{
		// The caller must hold m_Lock; await releases it while waiting and takes it back before
		// returning. On interrupt the lock is released here and an AM_Internal error is thrown.
		try
		{
			m_Condition.await();
		}
		catch (InterruptedException e)
		{
			m_Lock.unlock();
			localError( IxvovexMessageCode.AM_Internal, "unexpected intertupted exception: " + e.getMessage());
		}
	}

	/**
	 * Passes all messages of a caught exception to the user callback; the Filter methods end this
	 * way instead of throwing.
	 */
	void handleException( InternalException ex )
	{
		m_Session.getUserCallback().onMessages( ex.m_Messages );
	}
}
