/*
 * Runs the SessionCallback calls that SessionCallbackStub sends. The SessionCallbackIds
 * descriptors call heartbeatInvoke, getVersionInvoke and serverShutdownInvoke from invoke, and
 * onStatusMessageNotify from notify. Each handler reads its arguments from the packet extractor,
 * calls the ISessionCallback method on the subclass, and writes any results to the packet
 * inserter. The notify path has no inserter and sends nothing back. setLocalObjectId stores the id
 * and core that deactivate, getCore and hasValidObjectID use.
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

// SessionCallbackSkeleton implementation
// ==================================================================

public abstract class SessionCallbackSkeleton implements ISkeletonObject, ISessionCallback
{
        @Override
        public MethodInfo getMethodInfo(String methodName)
        {
            // Returns null for a name that is not listed; the map behind it is filled on first
            // use.
            return SessionCallbackIds.getMethodInfo(methodName);
        }

        @Override
        public MethodInfo getMethodInfo(int methodId)
        {
            // Methods lists the descriptors in id order, so id 2 gives onStatusMessage. An id
            // outside 0 to 3 throws ArrayIndexOutOfBoundsException.
            return SessionCallbackIds.Methods[methodId];
        }


    	// SessionCallback::heartbeat

    	void heartbeatInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {

    		pe.enterScope(SessionCallbackIds.Method.heartbeat.InArg.Names);
    		pe.leaveScope();

    		heartbeat();

    		pi.enterScope(SessionCallbackIds.Method.heartbeat.OutArg.Names);
    		pi.leaveScope();

    	}


    	// SessionCallback::getVersion

    	void getVersionInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {

    		pe.enterScope(SessionCallbackIds.Method.getVersion.InArg.Names);
    		pe.leaveScope();

    		String returnValue = getVersion();

    		pi.enterScope(SessionCallbackIds.Method.getVersion.OutArg.Names);
    		// Position 0, the same ID constant that the stub's Result reads.
    		pi.insertString(SessionCallbackIds.Method.getVersion.OutArg.ID.returnValue, returnValue);
    		pi.leaveScope();

    	}


    	// SessionCallback::onStatusMessage

    	void onStatusMessageNotify(IPacketExtractor pe) {

    		Status status = new Status();

    		pe.enterScope(SessionCallbackIds.Method.onStatusMessage.InArg.Names);
    		// The returned record replaces the Status created above, unlike ServerSkeleton, which
    		// fills a prepared Status.
    		status = pe.extractRecord(SessionCallbackIds.Method.onStatusMessage.InArg.ID.status, null, Status.class);
    		pe.leaveScope();

    		// Nothing is written back, matching the stub's execute_async call, which has no
    		// handler.
    		onStatusMessage(status);

    	}


    	// SessionCallback::serverShutdown

    	void serverShutdownInvoke(IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException {

    		pe.enterScope(SessionCallbackIds.Method.serverShutdown.InArg.Names);
    		pe.leaveScope();

    		serverShutdown();

    		pi.enterScope(SessionCallbackIds.Method.serverShutdown.OutArg.Names);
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
    		// Fixed value sent back for SessionCallbackStub.getVersion; subclasses may override
    		// it.
    		return "6f3da30f61c3b400a117fa576ba487a6eb77b938";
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
