/*
 * Wraps an IHelloClient and records each call as an event from the logger. Each event collects
 * inputs, a successful return value, and any error. Every exception is passed on unchanged, and
 * the event is finished on every path.
 */
package com.ixvovex.armi.core.generated.HelloWorld;

import com.ixvovex.armi.IEventLogger;
import com.ixvovex.armi.ILogEvent;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

public class LoggedHelloClient
        implements IHelloClient
{
    /**
     * Every method forwards to this instance; logging never alters its results or exceptions.
     */
    IHelloClient actualHelloClient;
    IEventLogger logger;
    
    public LoggedHelloClient(IHelloClient actualHelloClient, IEventLogger logger) 
    {
        this.actualHelloClient = actualHelloClient;
        this.logger = logger;
    }

    /**
     * Identity queries pass straight through without opening a log event.
     */
    public int getLocalObjectId() { 
        return actualHelloClient.getLocalObjectId();
    }

    public boolean refersToSameObject(IObject otherObject) { 
        return actualHelloClient.refersToSameObject(otherObject);
    }
    
    public void heartbeat() throws UserException, TimeOutException
    {
        // The event opens before the call and closes in finally, so it is finished both on return
        // and when an exception escapes; each catch records the error and rethrows the same
        // exception.
        ILogEvent ev = logger.startEvent("heartbeat");
        try 
        { 
            actualHelloClient.heartbeat();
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
            String returnValue = actualHelloClient.getVersion();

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
    
    public void hello(String name) 
    {
        ILogEvent ev = logger.startEvent("hello");
        // The input is logged before the call, so it appears even if hello throws. Only
        // RuntimeException is caught here because hello declares no checked exceptions.
        ev.addString(ILogEvent.Direction.INPUT, "name", name);

        try 
        { 
            actualHelloClient.hello(name);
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
