/*
 * Base for a local IHelloClient implementation that is fed incoming packets by method id. For each
 * call it reads arguments from the extractor, calls the implementation, and writes any result into
 * the inserter. Ids 0 and 1 (heartbeat, getVersion) produce replies, id 2 (hello) is a
 * notification with no reply, and other ids are ignored. Calls go through impl, which is either
 * this object or a LoggedHelloClient wrapping it after setLogger. setLocalObjectId supplies the id
 * and core that deactivate and getCore rely on.
 */
package com.ixvovex.armi.core.generated.HelloWorld;

import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IEventLogger;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.MethodInfo;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

public abstract class HelloClientSkeleton  implements ISkeletonObject, IHelloClient
{

    //
    // Method information calls
    //
    public MethodInfo getMethodInfo(String methodName)
    {
        return HelloClientIds.getMethodInfo(methodName);
    }

    /**
     * methodId indexes HelloClientIds.Methods directly, so it must lie within that array's bounds.
     */
    public MethodInfo getMethodInfo(int methodId)
    {
        return HelloClientIds.Methods[methodId];
    }

    //
    // Packet calls
    //
    public void notifyPacket(int methodId, IPacketExtractor pe)
    {
        // Only id 2 is a notification; any other id is silently ignored here.
        switch(methodId)
        {
            case 2:
                helloNotify(pe);
                break;
        }
    }    

    /**
     * The signature allows only UserException as a checked exception, so a TimeOutException from
     * the implementation must be wrapped to leave this method.
     */
    public void invokePacket(int methodId, IPacketExtractor pe, IPacketInserter pi) throws UserException
    {
        try // timeouts are rethrown as unchecked exceptions
        {
            // Ids 0 and 1 expect a reply; unknown ids return without touching the inserter.
            switch(methodId)
            {
                case 0:
                heartbeatInvoke(pe, pi);
                break;
                case 1:
                getVersionInvoke(pe, pi);
                break;
            }
        }
        catch(TimeOutException ex) { throw new RuntimeException(ex); }    
    }

    //
    // delegate methods (forwarding to implementation)
    //
    void heartbeatInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
    {
        // Scopes are opened and closed even with no arguments. The in-arg scope closes before impl
        // runs, and the out-arg scope opens only after impl returns, so an exception from impl
        // leaves nothing written to the reply.
        pe.enterScope(HelloClientIds.Method.heartbeat.InArg.Names);
        { // all to have local scope with curly braces!
        pe.leaveScope();
        

        impl.heartbeat();

        // end call, report any outgoing and return values
        pi.enterScope(HelloClientIds.Method.heartbeat.OutArg.Names);
        pi.leaveScope();
        }
    }
    void getVersionInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
    {
        pe.enterScope(HelloClientIds.Method.getVersion.InArg.Names);
        { // all to have local scope with curly braces!
        pe.leaveScope();
        

        String returnValue = impl.getVersion();

        // end call, report any outgoing and return values
        pi.enterScope(HelloClientIds.Method.getVersion.OutArg.Names);
        // The return value goes into slot 0 of the out-arg scope.
        pi.insertString(0, returnValue);
        pi.leaveScope();
        }
    }
    void helloNotify(IPacketExtractor pe)
    {
        String name = new String();

        pe.enterScope(HelloClientIds.Method.hello.InArg.Names);
        {
        name = pe.extractString(0, null);

        
        pe.leaveScope();
        }

        // Runs after the extractor scope is closed, and goes through impl so that logging applies
        // when a logger is set.
        impl.hello(name);
    }

    //
    // Implementation
    //

    private IHelloClient impl = this; // initialize to self so it is never null

    /**
     * A null logger restores direct dispatch. Otherwise impl wraps this, so packet-dispatched
     * calls are logged and then reach this object's own methods, including subclass overrides.
     */
    public void setLogger(final com.ixvovex.armi.IEventLogger eventLogger)
    {
        if (eventLogger == null)
        {
            impl = this;
        }
        else
        {
            LoggedHelloClient logged = new LoggedHelloClient(this, eventLogger);
            impl = logged;    
        }
    }
    
    public void deactivate()
    {
        // m_Core stays null until setLocalObjectId has run, so this must not be called before
        // then.
        m_Core.deactivate(this);
    }
     
    public ICore getCore()
    {
        return m_Core;
    }
    
    private int m_ObjectID = 0;
    private ICore m_Core = null;

    public int getLocalObjectId()
    {
        return m_ObjectID;
    }

    public void heartbeat() throws TimeOutException, UserException
    {
    }

    /**
     * Returns a fixed string constant by default; the method is not final, so a subclass may
     * override it.
     */
    public String getVersion() throws TimeOutException, UserException
    {
        return "c74c0707d9e3d61737ddc001f1266a0cfc6a544c";
    }


    public boolean refersToSameObject(IObject skeletonObject)
    {
        // Reference identity only: a stub pointing at this object is a different instance and does
        // not count as the same.
        return this == skeletonObject;
    }

    public boolean hasValidObjectID()
    {
        // 0 is the unassigned default of m_ObjectID.
        return m_ObjectID != 0;
    }

    public void setLocalObjectId( int objId, ICore core )
    {
        m_ObjectID = objId;
        m_Core = core;
    }
}
