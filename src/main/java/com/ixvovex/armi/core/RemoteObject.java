/*
 * Represents an object on the far side of a connection, identified by a local object id together
 * with the Connection it belongs to. To build a request, it asks the connection's packet factory
 * for a request packet addressed to that id. The packet is then wrapped either in a one-way notify
 * request or in an invocation request that waits for a reply within a timeout. Identity comparison
 * and the URI both come from the same id and connection pair.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.ICompletionHandler;
import com.ixvovex.armi.IConnection;
import com.ixvovex.armi.IPacket;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteRequest;
import com.ixvovex.armi.MethodInfo;
import com.ixvovex.armi.TimeOutException;

class RemoteObject implements IRemoteObject
{
    /**
     * Id of the target object as known on m_Connection; both fields are assigned only in the
     * constructor.
     */
    private int m_LocalObjectID;
    private Connection m_Connection;
    
    RemoteObject(int localObjectID, Connection connection)
    {
        m_LocalObjectID = localObjectID;
        m_Connection = connection;
    }
   
    public IRemoteRequest createRequest(MethodInfo methodInfo, ICompletionHandler completionHandler) throws TimeOutException
    { 
        // the default timeout makes the request use the configured invocation timeout
        return createRequest(methodInfo, completionHandler, _defaultTimeOut);
    }

    public IRemoteRequest createRequest(MethodInfo methodInfo, ICompletionHandler completionHandler, int nTimeoutMs) throws TimeOutException
    {
        // A null handler selects a one-way notify request: the packet gets no completion handler
        // and nTimeoutMs is ignored, since nothing waits for a reply.
        if(completionHandler == null) // notify request, no need for a completion handler
        {
        PacketFactory packetFactory = m_Connection.getPacketFactory();
        IPacket packet = packetFactory.createRequestPacket(this.m_LocalObjectID, methodInfo, null);
        return new RemoteNotifyRequest(packet, m_Connection);

        }
        else
        {
        // The same rich instance is passed both to the packet factory and to
        // RemoteInvocationRequest.
        RemoteInvocationCompletionHandler rich = new RemoteInvocationCompletionHandler();

        PacketFactory packetFactory = m_Connection.getPacketFactory();
        IPacket packet = packetFactory.createRequestPacket(this.m_LocalObjectID, methodInfo, rich);
        // Passing -1 explicitly has the same effect as the two-argument overload; any other value,
        // including 0, is used as given in milliseconds.
        if(nTimeoutMs == _defaultTimeOut)
        {
            // take config default
            nTimeoutMs = m_Connection.getCore().getConfig().getInvocationTimeout();
        }
        return new RemoteInvocationRequest(packet, completionHandler, m_Connection, rich, nTimeoutMs);    
        }
    }

    /**
     * Sentinel matched by exact equality, so any other negative timeout passes through unchanged.
     */
    private static final int _defaultTimeOut = -1;
    
    /**
     * ReferTo call comparing the LocalId's and the connections.
     * @param remoteObject  the object to compare to
     * @return true if the Id and connection are the same
     */
    public boolean refersToSame(IRemoteObject remoteObject)
    {
        // The id is compared first, and the connection is consulted only when the ids agree; both
        // must match.
        if(m_LocalObjectID == remoteObject.getLocalObjectId())
            return m_Connection.equals(remoteObject.getConnection());
        else 
            return false;
    }

    public int getLocalObjectId() { return m_LocalObjectID; }
    public IConnection getConnection()
    {
        return m_Connection;
    }
    
    public String getUri()
    {
        // For local id 7 the result is the connection's remote URI followed by "?7".
        String strRemoteUri = m_Connection.getRemoteURI();
        strRemoteUri += "?";
        strRemoteUri += m_LocalObjectID;
        return strRemoteUri;
    }
    
}
