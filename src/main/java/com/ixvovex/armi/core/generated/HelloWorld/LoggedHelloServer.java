/*
 * Wraps an IHelloServer and records each call as an event from the logger. Each event collects the
 * inputs, a successful return value, and any error. Every exception is passed on unchanged, and
 * the event is finished on every path. The identity methods pass straight through without logging.
 */
package com.ixvovex.armi.core.generated.HelloWorld;

import com.ixvovex.armi.IEventLogger;
import com.ixvovex.armi.ILogEvent;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

public class LoggedHelloServer
        implements IHelloServer
{
    /**
     * Every method forwards to this instance; logging never alters its results or exceptions.
     */
    IHelloServer actualHelloServer;
    IEventLogger logger;
    
    public LoggedHelloServer(IHelloServer actualHelloServer, IEventLogger logger) 
    {
        this.actualHelloServer = actualHelloServer;
        this.logger = logger;
    }

    /**
     * Identity queries pass straight through without opening a log event.
     */
    public int getLocalObjectId() { 
        return actualHelloServer.getLocalObjectId();
    }

    public boolean refersToSameObject(IObject otherObject) { 
        return actualHelloServer.refersToSameObject(otherObject);
    }
    
    public void heartbeat() throws UserException, TimeOutException
    {
        // The event opens before the call and closes in finally, so it is finished both on return
        // and when an exception escapes; each catch records the error and rethrows the same
        // exception.
        ILogEvent ev = logger.startEvent("heartbeat");
        try 
        { 
            actualHelloServer.heartbeat();
        }
        catch(UserException ex) 
        {
            ev.addError(ex);
            throw ex; 
        }
        catch(TimeOutException ex) 
        { 
            ev.addError(ex);
            throw ex; 
        }
        catch(RuntimeException ex) 
        {
            ev.addError(ex);
            throw ex; 
        }
        finally 
        { 
            ev.finish(); 
        }
    }
    
    public String getVersion() throws UserException, TimeOutException
    {
        ILogEvent ev = logger.startEvent("getVersion");
        try 
        { 
            String returnValue = actualHelloServer.getVersion();

            // The output is recorded only when getVersion returns normally.
            ev.addString(ILogEvent.Direction.OUTPUT, "returnValue", returnValue);

            return returnValue;
        }
        catch(UserException ex) 
        {
            ev.addError(ex);
            throw ex; 
        }
        catch(TimeOutException ex) 
        { 
            ev.addError(ex);
            throw ex; 
        }
        catch(RuntimeException ex) 
        {
            ev.addError(ex);
            throw ex; 
        }
        finally 
        { 
            ev.finish(); 
        }
    }
    
    public String hello(String name) throws UserException, TimeOutException
    {
        ILogEvent ev = logger.startEvent("hello");
        // The name is logged before the call, so it appears in the event even when hello throws.
        ev.addString(ILogEvent.Direction.INPUT, "name", name);

        try 
        { 
            String returnValue = actualHelloServer.hello(name);

            // The reply is recorded only on normal return; on an exception the event holds the
            // input and the error.
            ev.addString(ILogEvent.Direction.OUTPUT, "returnValue", returnValue);

            return returnValue;
        }
        catch(UserException ex) 
        {
            ev.addError(ex);
            throw ex; 
        }
        catch(TimeOutException ex) 
        { 
            ev.addError(ex);
            throw ex; 
        }
        catch(RuntimeException ex) 
        {
            ev.addError(ex);
            throw ex; 
        }
        finally 
        { 
            ev.finish(); 
        }
    }
    
    public void yell(String name, IHelloClient client) 
    {
        ILogEvent ev = logger.startEvent("yell");
        ev.addString(ILogEvent.Direction.INPUT, "name", name);
        // The client object is recorded as an input alongside the name, before the call is made.
        ev.addObject(ILogEvent.Direction.INPUT, "client", client);

        // Only RuntimeException is caught because yell declares no checked exceptions; it is
        // recorded and rethrown unchanged.
        try 
        { 
            actualHelloServer.yell(name, client);
        }
        catch(RuntimeException ex) 
        {
            ev.addError(ex);
            throw ex; 
        }
        finally 
        { 
            ev.finish(); 
        }
    }
    
}
