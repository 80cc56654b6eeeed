/*
 * Wraps another IMonitor and records each call as an event on an IEventLogger before passing the
 * call through unchanged. Each logged method starts an event, then adds the input arguments before
 * delegating. On success it adds the result as an output; on failure it attaches the exception and
 * rethrows it. The event is finished in a finally block on every path. getLocalObjectId and
 * refersToSameObject delegate without logging.
 */
package com.ixvovex.LicenseServer;

import com.ixvovex.armi.IEventLogger;
import com.ixvovex.armi.ILogEvent;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

import java.util.List;

public class LoggedMonitor
	implements IMonitor {
	/**
	 * The wrapped monitor receives every call, and its results and exceptions are passed back to
	 * the caller unchanged.
	 */
	IMonitor actualMonitor;
	IEventLogger logger;
	
	public LoggedMonitor( IMonitor wrappedMonitor, IEventLogger pLogger) {
		actualMonitor = wrappedMonitor;
		logger = pLogger;
	}

	@Override
	public int getLocalObjectId() {
		return actualMonitor.getLocalObjectId();
	}

	@Override
	public boolean refersToSameObject( IObject otherObject) {
		return actualMonitor.refersToSameObject( otherObject);
	}

	@Override
	public void heartbeat()
		throws UserException, TimeOutException {
		// The event is started before the delegated call so that the call is recorded even if it
		// throws.
		ILogEvent ev = logger.startEvent( "heartbeat");
		try {
			actualMonitor.heartbeat();
		}
		catch( UserException ex) {
			ev.addError( ex);
			// Each caught exception is recorded on the event and then rethrown as the same object,
			// so callers see the same error they would get without logging.
			throw ex;
		}
		catch( TimeOutException ex) {
			ev.addError( ex);
			throw ex;
		}
		catch( RuntimeException ex) {
			ev.addError( ex);
			throw ex;
		}
		finally {
			// Finishing in finally closes the event on success and on every exception path alike.
			ev.finish();
		}
	}

	@Override
	public String getVersion()
		throws UserException, TimeOutException {
		ILogEvent ev = logger.startEvent( "getVersion");
		try {
			String returnValue = actualMonitor.getVersion();
			// The result is logged only after the call has returned, so a failed call adds an
			// error to the event but no output.
			ev.addString( ILogEvent.Direction.OUTPUT, "returnValue", returnValue);
			return returnValue;
		}
		catch( UserException ex) {
			ev.addError( ex);
			throw ex;
		}
		catch( TimeOutException ex) {
			ev.addError( ex);
			throw ex;
		}
		catch( RuntimeException ex) {
			ev.addError( ex);
			throw ex;
		}
		finally {
			ev.finish();
		}
	}

	@Override
	public ServerStatistics GetServerStatistics(boolean getLicenses,
			boolean getProfiles, boolean getClients, boolean getHistory)
		throws UserException, TimeOutException {
		ILogEvent ev = logger.startEvent( "GetServerStatistics");
		// The arguments are logged before the try block, so they appear in the event even when the
		// delegated call fails.
		ev.addBool( ILogEvent.Direction.INPUT, "getLicenses", getLicenses);
		ev.addBool( ILogEvent.Direction.INPUT, "getProfiles", getProfiles);
		ev.addBool( ILogEvent.Direction.INPUT, "getClients", getClients);
		ev.addBool( ILogEvent.Direction.INPUT, "getHistory", getHistory);
		
		try {
			ServerStatistics returnValue = actualMonitor.GetServerStatistics( getLicenses, getProfiles, getClients, getHistory);
			// The whole ServerStatistics result is added as a record.
			ev.addRecord( ILogEvent.Direction.OUTPUT, "returnValue", returnValue);
			return returnValue;
		}
		catch( UserException ex) {
			ev.addError( ex);
			throw ex;
		}
		catch( TimeOutException ex) {
			ev.addError( ex);
			throw ex;
		}
		catch( RuntimeException ex) {
			ev.addError( ex);
			throw ex;
		}
		finally {
			ev.finish();
		}
	}

	@Override
	public void ResetCounters() {
		// Only RuntimeException is caught here, because ResetCounters declares no checked
		// exceptions.
		ILogEvent ev = logger.startEvent( "ResetCounters");
		try {
			actualMonitor.ResetCounters();
		}
		catch( RuntimeException ex) {
			ev.addError( ex);
			throw ex;
		}
		finally {
			ev.finish();
		}
	}

	@Override
	public String GetStartupTime()
		throws UserException, TimeOutException {
		ILogEvent ev = logger.startEvent( "GetStartupTime");
		try {
			String returnValue = actualMonitor.GetStartupTime();
			ev.addString( ILogEvent.Direction.OUTPUT, "returnValue", returnValue);
			return returnValue;
		}
		catch( UserException ex) {
			ev.addError( ex);
			throw ex;
		}
		catch( TimeOutException ex) {
			ev.addError( ex);
			throw ex;
		}
		catch( RuntimeException ex) {
			ev.addError( ex);
			throw ex;
		}
		finally {
			ev.finish();
		}
	}

	@Override
	public List<LogMessage> GetLastMessages(int numMessages, int notOlderThan)
		throws UserException, TimeOutException {
		ILogEvent ev = logger.startEvent( "GetLastMessages");
		ev.addInt( ILogEvent.Direction.INPUT, "numMessages", numMessages);
		ev.addInt( ILogEvent.Direction.INPUT, "notOlderThan", notOlderThan);
		
		try {
			List<LogMessage> returnValue = actualMonitor.GetLastMessages( numMessages, notOlderThan);
			// The returned list of LogMessage records is logged as a record sequence.
			ev.addRecordSequence( ILogEvent.Direction.OUTPUT, "returnValue", returnValue);
			return returnValue;
		}
		catch( UserException ex) {
			ev.addError( ex);
			throw ex;
		}
		catch( TimeOutException ex) {
			ev.addError( ex);
			throw ex;
		}
		catch( RuntimeException ex) {
			ev.addError( ex);
			throw ex;
		}
		finally {
			ev.finish();
		}
	}
}
