/*
 * Forwards IHelloServer calls to a remote object that is looked up by name through a provider,
 * wrapped in a stub by the factory, and cached for reuse. Each call goes through retrieveStub.
 * heartbeat, getVersion and hello each retry once on a freshly retrieved stub after a
 * ConnectionException or TimeOutException, and a second failure propagates. yell swallows every
 * exception, and the identity methods fall back to 0 or false when the lookup or the call throws.
 */
package com.ixvovex.armi.core.generated.HelloWorld;

import com.ixvovex.armi.ConnectionException;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteObjectProvider;
import com.ixvovex.armi.InvalidUseException;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

public class HelloServerSingleton implements IHelloServer
{
    private final String name;
    private final IRemoteObjectProvider provider;
    /**
     * Cached stub, null until first use; it is read and written only inside the synchronized
     * retrieveStub(boolean).
     */
    private IHelloServer stub;

    public HelloServerSingleton(String name, IRemoteObjectProvider provider)
    {
        this.name = name;
        this.provider = provider;
    }

    public IHelloServer retrieveStub() throws InvalidUseException, TimeOutException
    {
        return retrieveStub(false);
    }

    public IHelloServer resetRetrieveStub() throws InvalidUseException, TimeOutException
    {
        return retrieveStub(true);
    }

    /**
     * Synchronized so concurrent callers perform the lookup one at a time and then share the
     * resulting stub.
     */
    private synchronized IHelloServer retrieveStub(boolean bReset) throws InvalidUseException, TimeOutException
    {
        if (stub == null || bReset)
        {
            // clear first so no stale stub remains if retrieval fails
            stub = null;
            IRemoteObject ro = provider.retrieve(name);
            stub = IHelloServer.Factory.getInstance().create(ro);
        }
        return stub;
    }

    public int getLocalObjectId()
    {
        try
        {
            return retrieveStub().getLocalObjectId();
        }
        catch (Exception ex)
        {
            // A failed lookup yields 0, the same value the skeletons treat as no assigned id.
            return 0;
        }
    }

    public boolean refersToSameObject(IObject otherObject)
    {
        try
        {
            return retrieveStub().refersToSameObject(otherObject);
        }
        catch (Exception ex)
        {
            return false;
        }
    }


    /**
     * A ConnectionException or TimeOutException triggers exactly one retry on a freshly retrieved
     * stub; if the retry fails too, its exception reaches the caller.
     */
    public void heartbeat() throws UserException, TimeOutException
    {
        try
        {
            retrieveStub().heartbeat();
        }
        catch (ConnectionException ex)
        {
            resetRetrieveStub().heartbeat();
        }
        catch (TimeOutException ex)
        {
            resetRetrieveStub().heartbeat();
        }
    }

    public String getVersion() throws UserException, TimeOutException
    {
        try
        {
            return retrieveStub().getVersion();
        }
        catch (ConnectionException ex)
        {
            return resetRetrieveStub().getVersion();
        }
        catch (TimeOutException ex)
        {
            return resetRetrieveStub().getVersion();
        }
    }

    /**
     * Follows the same single-retry rule as heartbeat and returns the result of whichever attempt
     * succeeds.
     */
    public String hello(String name) throws UserException, TimeOutException
    {
        try
        {
            return retrieveStub().hello(name);
        }
        catch (ConnectionException ex)
        {
            return resetRetrieveStub().hello(name);
        }
        catch (TimeOutException ex)
        {
            return resetRetrieveStub().hello(name);
        }
    }

    /**
     * One-way call: any exception, including a failed lookup, is swallowed and no retry is made,
     * so the caller cannot tell whether the yell was sent.
     */
    public void yell(String name, IHelloClient client)
    {
        try
        {
            retrieveStub().yell(name, client);
        }
        catch (Exception e)
        {
            // FIXME: not even a log
        }
    }

}
