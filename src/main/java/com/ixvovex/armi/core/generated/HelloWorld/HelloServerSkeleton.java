/*
 * Base for a local IHelloServer implementation that is fed incoming packets by method id. For each
 * call it unpacks arguments from the extractor, calls the implementation, and writes any result
 * into the inserter. Ids 0 to 2 (heartbeat, getVersion, hello) produce replies, id 3 (yell) is a
 * notification that also carries a client object reference, and other ids are ignored. Calls go
 * through impl, which is either this object or a LoggedHelloServer wrapping it after setLogger.
 * setLocalObjectId supplies the id and core that deactivate and getCore rely on.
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

public abstract class HelloServerSkeleton  implements ISkeletonObject, IHelloServer
{

    //
    // Method information calls
    //
    public MethodInfo getMethodInfo(String methodName)
    {
        return HelloServerIds.getMethodInfo(methodName);
    }

    public MethodInfo getMethodInfo(int methodId)
    {
        // methodId indexes HelloServerIds.Methods directly, so it must lie within that array's
        // bounds.
        return HelloServerIds.Methods[methodId];
    }

    //
    // Packet calls
    //
    public void notifyPacket(int methodId, IPacketExtractor pe)
    {
        // Only id 3 is a notification; any other id is silently ignored here.
        switch(methodId)
        {
            case 3:
                yellNotify(pe);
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
            // Ids 0 to 2 expect a reply; unknown ids return without touching the inserter.
            switch(methodId)
            {
                case 0:
                heartbeatInvoke(pe, pi);
                break;
                case 1:
                getVersionInvoke(pe, pi);
                break;
                case 2:
                helloInvoke(pe, pi);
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
        pe.enterScope(HelloServerIds.Method.heartbeat.InArg.Names);
        { // all to have local scope with curly braces!
        pe.leaveScope();
        

        impl.heartbeat();

        // end call, report any outgoing and return values
        pi.enterScope(HelloServerIds.Method.heartbeat.OutArg.Names);
        pi.leaveScope();
        }
    }
    void getVersionInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
    {
        pe.enterScope(HelloServerIds.Method.getVersion.InArg.Names);
        { // all to have local scope with curly braces!
        pe.leaveScope();
        

        String returnValue = impl.getVersion();

        // end call, report any outgoing and return values
        pi.enterScope(HelloServerIds.Method.getVersion.OutArg.Names);
        // The return value goes into slot 0 of the out-arg scope.
        pi.insertString(0, returnValue);
        pi.leaveScope();
        }
    }
    void helloInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
    {
        pe.enterScope(HelloServerIds.Method.hello.InArg.Names);
        { // all to have local scope with curly braces!
        String name = new String();

        // The name is read from slot 0 and the in-arg scope is closed before impl.hello runs; the
        // answer is then written to slot 0 of the out-arg scope.
        name = pe.extractString(0, null);

        
        pe.leaveScope();

        String returnValue = impl.hello(name);

        // end call, report any outgoing and return values
        pi.enterScope(HelloServerIds.Method.hello.OutArg.Names);
        pi.insertString(0, returnValue);
        pi.leaveScope();
        }
    }
    void yellNotify(IPacketExtractor pe)
    {
        // create stubs for in objects or out objects coming from the client connection!
        String name = new String();
        IHelloClient client = null;

        pe.enterScope(HelloServerIds.Method.yell.InArg.Names);
        {
        name = pe.extractString(0, null);
        // The IHelloClient factory is passed so the object reference in slot 1 comes back as
        // something that can be cast to IHelloClient and called by the server.
        client = (IHelloClient)pe.extractObject(1, null, IHelloClient.Factory.getInstance());

        
        pe.leaveScope();
        }

        // Runs after the extractor scope is closed, and goes through impl so that logging applies
        // when a logger is set.
        impl.yell(name, client);
    }

    //
    // Implementation
    //

    private IHelloServer impl = this; // initialize to self so it is never null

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
            LoggedHelloServer logged = new LoggedHelloServer(this, eventLogger);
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

    public String getVersion() throws TimeOutException, UserException
    {
        // Returns a fixed string constant by default; the method is not final, so a subclass may
        // override it.
        return "b9981c811ffabd6530bff1031f0ff6e955aa120e";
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
