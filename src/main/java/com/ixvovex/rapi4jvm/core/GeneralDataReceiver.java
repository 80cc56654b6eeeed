/*
 * Blocks the caller until a subclass reports that data has arrived, an error is pending, or a
 * deadline passes. waitForData uses the lock and condition inherited from ErrorHandler, and other
 * threads must signal that condition. A timeout first calls the onTimeOut hook and then reports a
 * communication error.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class GeneralDataReceiver extends ErrorHandler
{
    private static Logger logger = LoggerFactory.getLogger(GeneralDataReceiver.class);

    public GeneralDataReceiver(Session session, String name)
    {
        super(session, name);
    }

    /**
     * Checked with the lock held, on entry and again after every wake-up of the condition.
     */
    abstract boolean dataReceived();

    /**
     * Does nothing by default. Subclasses may override it, and it runs while the lock is still
     * held.
     */
    void onTimeOut()
    {
    }

    void waitForData(int timeout, final String waitingFor) throws InternalException
    {
        // The deadline is absolute and in milliseconds. A timeout of 5000 means five seconds from
        // the call, however many wake-ups happen in between.
        Date until = new Date(new Date().getTime() + timeout);
        this.m_Lock.lock();
        while (true)
        {
            // The lock is released before pending messages are handled.
            if (this.hasError())
            {
                m_Lock.unlock();
                this.handleMessages();
            }
            if (this.dataReceived())
            {
                this.m_Lock.unlock();
                break;
            }
            try
            {
                logger.trace("waiting for {} (timeout = {})", waitingFor, timeout);
                // awaitUntil returns false once the deadline has passed without a signal.
                if (!m_Condition.awaitUntil(until))
                {
                    this.onTimeOut();
                    this.m_Lock.unlock();
                    this.localError(IxvovexMessageCode.AM_Communication, "Timeout while waiting for " + waitingFor + ".");
                }
            }
            catch (InterruptedException e)
            {
                this.localError(IxvovexMessageCode.AM_Internal, "unexpected intertupted exception: " + e.getMessage());
            }
        }

    }
}
