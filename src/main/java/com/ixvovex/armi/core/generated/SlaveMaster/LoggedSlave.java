/*
 * Wraps another ISlave so that heartbeat, getVersion and terminate are each recorded as a log
 * event named after the method. Each of these calls opens the event, delegates, records the
 * returned string or any thrown exception, and finishes the event. getLocalObjectId and
 * refersToSameObject pass straight through without logging.
 */
package com.ixvovex.armi.core.generated.SlaveMaster;

import com.ixvovex.armi.IEventLogger;
import com.ixvovex.armi.ILogEvent;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

public class LoggedSlave implements ISlave {
  ISlave      actualSlave;
  IEventLogger logger;

  public LoggedSlave(ISlave actualSlave, IEventLogger logger) {
	this.actualSlave = actualSlave;
	this.logger = logger;
  }

  @Override
  public int getLocalObjectId() {
	return this.actualSlave.getLocalObjectId();
  }

  @Override
  public boolean refersToSameObject(IObject otherObject) {
	return this.actualSlave.refersToSameObject(otherObject);
  }

  @Override
  public void heartbeat() throws UserException, TimeOutException {
	// The event is opened before delegating and finished in finally, so it closes on success and
	// on every exception path. Errors are recorded and then rethrown unchanged, so callers see the
	// same exception as from the unwrapped slave.
	ILogEvent ev = this.logger.startEvent("heartbeat");
	try {
	  this.actualSlave.heartbeat();
	} catch (UserException ex) {
	  ev.addError(ex);
	  throw ex;
	} catch (TimeOutException ex) {
	  ev.addError(ex);
	  throw ex;
	} catch (RuntimeException ex) {
	  ev.addError(ex);
	  throw ex;
	} finally {
	  ev.finish();
	}
  }

  @Override
  public java.lang.String getVersion() throws UserException, TimeOutException {
	ILogEvent ev = this.logger.startEvent("getVersion");
	try {
	  java.lang.String returnValue = this.actualSlave.getVersion();
	  // Only the result is logged, as OUTPUT, since getVersion takes no arguments.
	  ev.addString(ILogEvent.Direction.OUTPUT, "returnValue", returnValue);
	  return returnValue;
	} catch (UserException ex) {
	  ev.addError(ex);
	  throw ex;
	} catch (TimeOutException ex) {
	  ev.addError(ex);
	  throw ex;
	} catch (RuntimeException ex) {
	  ev.addError(ex);
	  throw ex;
	} finally {
	  ev.finish();
	}
  }

  @Override
  public void terminate() {
	ILogEvent ev = this.logger.startEvent("terminate");
	try {
	  this.actualSlave.terminate();
	} catch (RuntimeException ex) {
	  ev.addError(ex);
	  throw ex;
	} finally {
	  ev.finish();
	}
  }

}
