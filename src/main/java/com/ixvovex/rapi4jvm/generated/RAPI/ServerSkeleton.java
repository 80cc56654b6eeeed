/*
 * Receives the IServer calls that ServerStub sends and runs them on a subclass. Each ...Invoke
 * method reads its in-arguments from the packet extractor, calls the IServer method, and writes
 * the out-arguments to the packet inserter. The two getMethodInfo lookups hand back ServerIds
 * descriptors for the caller to dispatch. setLocalObjectId stores the id and core that the other
 * methods use, and hasValidObjectID is false until it supplies a nonzero id.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.MethodInfo;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

// ServerSkeleton implementation
// ==================================================================

public abstract class ServerSkeleton implements ISkeletonObject, IServer
{
        @Override
        public MethodInfo getMethodInfo(String methodName)
        {
            return ServerIds.getMethodInfo(methodName);
        }

        @Override
        public MethodInfo getMethodInfo(int methodId)
        {
            // Indexes the array directly, so an id outside its bounds throws
            // ArrayIndexOutOfBoundsException.
            return ServerIds.Methods[methodId];
        }


    	// Server::heartbeat

    	void heartbeatInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {

    		// The scope is still opened and closed even though it is empty, matching what
    		// ServerStub.heartbeat writes.
    		pe.enterScope(ServerIds.Method.heartbeat.InArg.Names);
    		pe.leaveScope();

    		heartbeat();

    		pi.enterScope(ServerIds.Method.heartbeat.OutArg.Names);
    		pi.leaveScope();

    	}


    	// Server::getVersion

    	void getVersionInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {

    		pe.enterScope(ServerIds.Method.getVersion.InArg.Names);
    		pe.leaveScope();

    		String returnValue = getVersion();

    		pi.enterScope(ServerIds.Method.getVersion.OutArg.Names);
    		pi.insertString(0, returnValue);
    		pi.leaveScope();

    	}


    	// Server::createSession

    	void createSessionInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {

    		String apiVersion = new String();
    		ISessionCallback callback = null;
    		Status status = new Status();

    		pe.enterScope(ServerIds.Method.createSession.InArg.Names);
    		// Positions 0, 1 and 2 follow the order in which ServerStub.createSession inserts the
    		// arguments.
    		apiVersion = pe.extractString(0, null);
    		callback = (ISessionCallback)pe.extractObject(1, null, ISessionCallback.Factory.getInstance());
    		// The Status created above is the extraction target. The same object then goes to
    		// createSession and is sent back out as position 0, so any changes made to it there
    		// reach the caller.
    		pe.extractRecord(2, status, Status.class);
    		pe.leaveScope();

    		ISession returnValue = createSession(apiVersion, callback, status);

    		pi.enterScope(ServerIds.Method.createSession.OutArg.Names);
    		pi.insertRecord(0, status);
    		// The new session is out position 1, which is where ServerStub's Result reads it.
    		pi.insertObject(1, returnValue);
    		pi.leaveScope();

    	}


        private 		int	m_ObjectID 		= 0;
        private   	ICore	m_Core          = null;


        @Override
        public void deactivate()
        {
            // m_Core is null until setLocalObjectId runs, so calling this earlier throws
            // NullPointerException.
            m_Core.deactivate(this);
        }


        @Override
        public ICore getCore()
        {
            return m_Core;
        }


        @Override
        public int getLocalObjectId()
        {
            return m_ObjectID;
        }

        @Override
        public void heartbeat() throws TimeOutException, UserException
        {
            // Default implementation
        }


    	@Override
    	public String getVersion() throws TimeOutException, UserException {
    		// Fixed value sent back when ServerStub.getVersion is called; subclasses may override
    		// it.
    		return "f0f0e164b7f345f06af6264ff4b1d00873d189d8";
    	}

        @Override
	    public boolean refersToSameObject(IObject skeletonObject)
        {
            return this == skeletonObject;
        }


        @Override
        public boolean hasValidObjectID()
        {
 	        return (m_ObjectID != 0);
        }


        @Override
        public void setLocalObjectId(int objId, ICore core)
        {
            m_ObjectID = objId;
        	m_Core = core;
        }

}
