/*
 * Serves IMonitor calls arriving as packets, dispatching by numeric method id to helper methods
 * that unpack the arguments, call the implementation and pack the reply. The ids are 0 heartbeat,
 * 1 getVersion, 2 GetServerStatistics, 4 GetStartupTime and 5 GetLastMessages as request/reply
 * calls, and 3 ResetCounters as a one-way notification. Calls go through the impl field, which is
 * this object unless setLogger wraps it in a LoggedMonitor. Subclasses supply the remaining
 * monitor methods, and setLocalObjectId must run before deactivate or getCore can be used.
 */
package com.ixvovex.LicenseServer;

import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IEventLogger;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.MethodInfo;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

import java.util.List;

public abstract class MonitorSkeleton implements ISkeletonObject, IMonitor
{
    public MethodInfo getMethodInfo( String methodName )
    {
        return MonitorIds.getMethodInfo( methodName );
    }

    public MethodInfo getMethodInfo( int methodId )
    {
        // Indexes the table directly, so an id outside its range throws
        // ArrayIndexOutOfBoundsException.
        return MonitorIds.Methods[methodId];
    }

    public void notifyPacket( int methodId, IPacketExtractor pe )
    {
        // Only id 3 is handled here; any other id is ignored without error.
        switch( methodId )
        {
            case 3:
                ResetCountersNotify( pe );
                break;
        }
    }

    public void invokePacket( int methodId, IPacketExtractor pe, IPacketInserter pi )
        throws UserException
    {
        try
        {
            // Ids without a case, including 3, do nothing and write nothing into the reply.
            switch( methodId )
            {
                case 0:
	                heartbeatInvoke( pe, pi );
	                break;
                case 1:
	                getVersionInvoke( pe, pi );
	                break;
                case 2:
	                GetServerStatisticsInvoke( pe, pi );
	                break;
                case 4:
	                GetStartupTimeInvoke( pe, pi );
	                break;
                case 5:
	                GetLastMessagesInvoke( pe, pi );
	                break;
            }
        }
        catch (TimeOutException ex)
        {
            // invokePacket declares only UserException, so a timeout is passed on unchecked.
            throw new RuntimeException( ex );
        }
    }

    void heartbeatInvoke( IPacketExtractor pe, IPacketInserter pi )
        throws UserException, TimeOutException
    {
        // The empty scope is still entered and left so the packet layout matches what the stub
        // writes for a call without arguments.
        pe.enterScope( MonitorIds.Method.heartbeat.InArg.Names  );        
        pe.leaveScope();
        
		impl.heartbeat();

        pi.enterScope( MonitorIds.Method.heartbeat.OutArg.Names    );        
        pi.leaveScope();
    }

    void getVersionInvoke( IPacketExtractor pe, IPacketInserter pi )
        throws UserException, TimeOutException
    {
        pe.enterScope( MonitorIds.Method.getVersion.InArg.Names  );        
        pe.leaveScope();
        
		String returnValue = impl.getVersion();

        pi.enterScope( MonitorIds.Method.getVersion.OutArg.Names    );        
        pi.insertString( 0 ,returnValue  );
        pi.leaveScope();
    }

    void GetServerStatisticsInvoke( IPacketExtractor pe, IPacketInserter pi )
        throws UserException, TimeOutException
    {
        boolean getLicenses = false;
        boolean getProfiles = false;
        boolean getClients = false;
        boolean getHistory = false;
        pe.enterScope( MonitorIds.Method.GetServerStatistics.InArg.Names  );
        // Positions 0 to 3 must match the order in which the stub inserts the four flags.
        getLicenses = pe.extractBool( 0 ,null );
        getProfiles = pe.extractBool( 1 ,null );
        getClients = pe.extractBool( 2 ,null );
        getHistory = pe.extractBool( 3 ,null );
        pe.leaveScope();
        
		// Calling through impl instead of this lets a logger installed by setLogger see the call.
		ServerStatistics returnValue = impl.GetServerStatistics( getLicenses ,getProfiles ,getClients ,getHistory  );

        pi.enterScope( MonitorIds.Method.GetServerStatistics.OutArg.Names    );        
        // The reply always holds one value at position 0, the record itself.
        pi.insertRecord( 0 ,returnValue  );
        pi.leaveScope();
    }

    void ResetCountersNotify( IPacketExtractor pe )
    {
        pe.enterScope( MonitorIds.Method.ResetCounters.InArg.Names  );        
        pe.leaveScope();
        
		impl.ResetCounters();
    }

    void GetStartupTimeInvoke( IPacketExtractor pe, IPacketInserter pi )
        throws UserException, TimeOutException
    {
        pe.enterScope( MonitorIds.Method.GetStartupTime.InArg.Names  );        
        pe.leaveScope();
        
		String returnValue = impl.GetStartupTime();

        pi.enterScope( MonitorIds.Method.GetStartupTime.OutArg.Names    );        
        pi.insertString( 0 ,returnValue  );
        pi.leaveScope();
    }

    void GetLastMessagesInvoke( IPacketExtractor pe, IPacketInserter pi )
        throws UserException, TimeOutException
    {
        int numMessages = 0;
        int notOlderThan = 0;
        pe.enterScope( MonitorIds.Method.GetLastMessages.InArg.Names  );
        numMessages = pe.extractInt( 0 ,null );
        // Both ints are read by position, so swapping them here would silently swap their
        // meanings.
        notOlderThan = pe.extractInt( 1 ,null );
        pe.leaveScope();
        
		List<LogMessage> returnValue = impl.GetLastMessages( numMessages ,notOlderThan  );

        pi.enterScope( MonitorIds.Method.GetLastMessages.OutArg.Names    );        
        pi.insertRecordSequence( 0 ,returnValue  );
        pi.leaveScope();
    }



    public MonitorSkeleton()
    {
        // Starts with direct dispatch; setLogger may replace it later.
        impl = this;
    }

    public void setLogger( IEventLogger eventLogger )
    {
        // Passing null restores direct dispatch and discards any earlier logging wrapper.
        if( eventLogger == null )
            impl = this;

        else
        {
            LoggedMonitor logged = new LoggedMonitor( this, eventLogger );
            impl = logged;
        }
    }



    public void deactivate()
    {
        // Uses the core given by setLocalObjectId; before that call m_Core is null.
        m_Core.deactivate( this );
    }

    public ICore getCore()
    {
        return m_Core;
    }

    public int getLocalObjectId()
    {
        return m_ObjectID;
    }

	/**
	 * Does nothing; a reply reaching the caller is the whole answer.
	 */
	public void heartbeat() 
	    throws TimeOutException, UserException
	{

    }

	public String getVersion() 
	    throws TimeOutException, UserException
	{
            // Returns a fixed string constant.
            return "1bd6d01c8d6651af612df1e88106f400297d24ff";
    }

    public boolean refersToSameObject( IObject skeletonObject )
    {
        // Identity comparison: only this very skeleton counts as the same object.
        return this == skeletonObject;
    }

    public boolean hasValidObjectID()
    {
        // 0 is the default before setLocalObjectId, so it marks an id not yet assigned.
        return m_ObjectID != 0;
    }

    public void setLocalObjectId( int objId, ICore core )
    {
        m_ObjectID = objId;
        m_Core = core;
    }
    
    private IMonitor impl;
    private int m_ObjectID = 0;
    private ICore m_Core = null;
    
}
