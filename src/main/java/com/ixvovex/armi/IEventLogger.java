package com.ixvovex.armi;

/**
 * Receives a record of each call made through a logged object.
 */
public interface IEventLogger
{
    ILogEvent startEvent(String methodName);
}
