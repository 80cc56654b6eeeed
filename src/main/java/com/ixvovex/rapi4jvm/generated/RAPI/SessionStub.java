package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.BaseCompletionHandler;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteRequest;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <description>
 *  Remote API to connect to and control an IXVOVEX project.
 * </description>
 *  This class provides access to the data and procedures of the IXVOVEX 
 *  project opened for this session.
 * </remarks>
 */
public class SessionStub
implements ISession
{
    /**
     * Sends a request with empty input and output scopes, so the only outcome a caller sees is
     * whether execute throws.
     */
    public
     void heartbeat() 
        throws UserException, TimeOutException  

    {
        class Result extends BaseCompletionHandler
        {
            public void complete ( IPacketExtractor pe ) 
            {
                // The output scope is entered and left even though nothing is read, so enter and
                // leave calls stay paired on every reply.
                pe.enterScope( SessionIds.Method.heartbeat.OutArg.Names );

                pe.leaveScope(); // Output arguments
            }
        }

        // Each call builds its own handler, so results from one call never land in another call's
        // fields.
        Result r = new Result(); // Packet extractor directly reads into out-args of this object

        // r is passed in here because complete() reads the output arguments into it.
        IRemoteRequest rr =
            remoteObject.createRequest( SessionIds.Method.Info.heartbeat, r );

        IPacketInserter pi = rr.getPacketInserter();

        // Input arguments are inserted by position inside this method's InArg scope; here the
        // scope is empty.
        pi.enterScope( SessionIds.Method.heartbeat.InArg.Names );

        pi.leaveScope(); // Input arguments

        rr.execute();
    }

    public
     String getVersion() 
        throws UserException, TimeOutException  

    {
        class Result extends BaseCompletionHandler
        {
            public String returnValue;

            public void complete ( IPacketExtractor pe ) 
            {
                pe.enterScope( SessionIds.Method.getVersion.OutArg.Names );
                // With null as the holder, the extracted string reaches the caller only through
                // returnValue.
                returnValue = pe.extractString( 0, null );
                pe.leaveScope(); // Output arguments
            }
        }

        Result r = new Result(); // Packet extractor directly reads into out-args of this object

        IRemoteRequest rr =
            remoteObject.createRequest( SessionIds.Method.Info.getVersion, r );

        IPacketInserter pi = rr.getPacketInserter();

        pi.enterScope( SessionIds.Method.getVersion.InArg.Names );

        pi.leaveScope(); // Input arguments

        rr.execute();

        // Stays null unless complete() has assigned it.
        return r.returnValue;
    }

    /**
     * status is both input and output: it is sent as input 2, and the reply's record at output 0
     * is extracted into the same object.
     */
    public
     void openProject( String projectName, SessionOptions options, Status status ) 
        throws UserException, TimeOutException  

    {
        class Result extends BaseCompletionHandler
        {
            Status status;

            public void complete ( IPacketExtractor pe ) 
            {
                pe.enterScope( SessionIds.Method.openProject.OutArg.Names );
                // Output positions are counted apart from input positions, so status is output 0
                // here but input 2.
                pe.extractRecord( 0, status, Status.class );
                pe.leaveScope(); // Output arguments
            }
        }

        Result r = new Result(); // Packet extractor directly reads into out-args of this object
        // Set before the request is created so complete() writes into the caller's Status, not
        // into a null field.
        r.status = status;

        IRemoteRequest rr =
            remoteObject.createRequest( SessionIds.Method.Info.openProject, r );

        IPacketInserter pi = rr.getPacketInserter();

        pi.enterScope( SessionIds.Method.openProject.InArg.Names );
        pi.insertString( 0, projectName );
        pi.insertRecord( 1, options );
        pi.insertRecord( 2, status );
        pi.leaveScope(); // Input arguments

        rr.execute();
    }

    /**
     * <description>
     * Get the specified data item
     * </description>
     * <param name="Name">
     * The full IXVOVEX name of the identifier to retrieve
     * </param>
     * <param name="type">
     * The type of the identifier
     * </param>
     * <param name="status">
     * The request status.
     * </param>
     *  Returns:   The data class for the identifier.
     * </remarks>
     */
    public
    IData getData( AtomicReference<String> Name, AtomicReference<Integer> type, Status status ) 
        throws UserException, TimeOutException
    {
        // Name and type are in/out holders: their current values are sent, then the reply
        // overwrites them. The data object comes back at output 3, after the three echoed
        // arguments.
        class Result extends BaseCompletionHandler
        {
            AtomicReference<String> Name;
            AtomicReference<Integer> type;
            Status status;
            IData returnValue;

            public void complete ( IPacketExtractor pe ) 
            {
                pe.enterScope( SessionIds.Method.getData.OutArg.Names );

                pe.extractString( 0, Name );
                pe.extractInt( 1, type );
                pe.extractRecord( 2, status, Status.class );
                returnValue = (IData) pe.extractObject( 3, null, IData.Factory.getInstance() );

                pe.leaveScope(); // Output arguments
            }
        }

        Result r = new Result(); // Packet extractor directly reads into out-args of this object
        r.Name = Name;
        r.type = type;
        r.status = status;

        IRemoteRequest rr =
            remoteObject.createRequest( SessionIds.Method.Info.getData, r );

        IPacketInserter pi = rr.getPacketInserter();

        pi.enterScope( SessionIds.Method.getData.InArg.Names );

        // Both holders must be non-null; their contents at call time are what is sent.
        pi.insertString( 0, Name.get() );
        pi.insertInt( 1, type.get() );
        pi.insertRecord( 2, status );

        pi.leaveScope(); // Input arguments

        rr.execute();

        return r.returnValue;
    }

    /**
     * <description>
     * Get a procedure
     * </description>
     * <param name="Name">
     * The full IXVOVEX name of the procedure to retrieve
     * </param>
     * <param name="status">
     * The request status.
     * </param>
     *  Returns:   The procedure object.
     * </remarks>
     */
    public
    IProcedure getProcedure( AtomicReference<String> Name, Status status ) 
        throws UserException, TimeOutException
    {
        // Same in/out pattern as getData: Name at 0, status at 1, then the procedure object at
        // output 2.
        class Result extends BaseCompletionHandler
        {
            AtomicReference<String> Name;
            Status status;
            IProcedure returnValue;

            public void complete ( IPacketExtractor pe ) 
            {
                pe.enterScope( SessionIds.Method.getProcedure.OutArg.Names );

                pe.extractString( 0, Name );
                pe.extractRecord( 1, status, Status.class );
                returnValue = (IProcedure) pe.extractObject( 2, null, IProcedure.Factory.getInstance() );

                pe.leaveScope(); // Output arguments
            }
        }

        Result r = new Result(); // Packet extractor directly reads into out-args of this object
        r.Name = Name;
        r.status = status;

        IRemoteRequest rr =
            remoteObject.createRequest( SessionIds.Method.Info.getProcedure, r );

        IPacketInserter pi = rr.getPacketInserter();

        pi.enterScope( SessionIds.Method.getProcedure.InArg.Names );

        pi.insertString( 0, Name.get() );
        pi.insertRecord( 1, status );

        pi.leaveScope(); // Input arguments

        rr.execute();

        return r.returnValue;
    }

    /**
     * <description>
     * Make an element-space known within the application
     * </description>
     * <param name="elementSpaceName">
     * The full name of the element space to register
     * </param>
     * <param name="esCallBack">
     * The callback object for this element space.
     * </param>
     * <param name="status">
     * The request status.
     * </param>
     *  Returns:   The element space object.
     * </remarks>
     */
    public
    IElementSpace getElementSpace( String elementSpaceName, IElementSpaceCallBack esCallBack, Status status ) 
        throws UserException, TimeOutException
    {
        // Only status is echoed back; elementSpaceName and the callback are input only.
        class Result extends BaseCompletionHandler
        {
            Status status;
            IElementSpace returnValue;

            public void complete ( IPacketExtractor pe ) 
            {
                pe.enterScope( SessionIds.Method.getElementSpace.OutArg.Names );

                pe.extractRecord( 0, status, Status.class );
                returnValue = (IElementSpace) pe.extractObject( 1, null, IElementSpace.Factory.getInstance() );

                pe.leaveScope(); // Output arguments
            }
        }

        Result r = new Result(); // Packet extractor directly reads into out-args of this object
        r.status = status;

        IRemoteRequest rr =
            remoteObject.createRequest( SessionIds.Method.Info.getElementSpace, r );

        IPacketInserter pi = rr.getPacketInserter();

        pi.enterScope( SessionIds.Method.getElementSpace.InArg.Names );

        pi.insertString( 0, elementSpaceName );
        // The callback goes over as an object, not as a record.
        pi.insertObject( 1, esCallBack );
        pi.insertRecord( 2, status );

        pi.leaveScope(); // Input arguments

        rr.execute();

        return r.returnValue;
    }

    /**
     * <description>
     * Get the data items and element spaces that have changed
     * </description>
     * <param name="ChangedData">
     * The list of changed data items
     * </param>
     * <param name="ChangedElementSpaces">
     * The names of the element spaces that have changed.
     * </param>
     * <param name="status">
     * The request status.
     * </param>
     */
    public
     void getChanged( List<DataChange> ChangedData, AtomicReference<String[]> ChangedElementSpaces, Status status ) 
        throws UserException, TimeOutException  

    {
        // ChangedData and ChangedElementSpaces are in/out: their contents are sent, and the reply
        // is read back into the same list and holder.
        class Result extends BaseCompletionHandler
        {
            List<DataChange> ChangedData;
            AtomicReference<String[]> ChangedElementSpaces;
            Status status;

            public void complete ( IPacketExtractor pe ) 
            {
                pe.enterScope( SessionIds.Method.getChanged.OutArg.Names );

                // The return values of these extracts are not kept, so the reply reaches the
                // caller only through the passed list and holder.
                pe.extractRecordSequence( 0, ChangedData, DataChange.class );
                pe.extractStringSequence( 1, ChangedElementSpaces );
                pe.extractRecord( 2, status, Status.class );

                pe.leaveScope(); // Output arguments
            }
        }

        Result r = new Result(); // Packet extractor directly reads into out-args of this object

        r.ChangedData = ChangedData;
        r.ChangedElementSpaces = ChangedElementSpaces;
        r.status = status;

        IRemoteRequest rr =
            remoteObject.createRequest( SessionIds.Method.Info.getChanged, r );

        IPacketInserter pi = rr.getPacketInserter();

        pi.enterScope( SessionIds.Method.getChanged.InArg.Names );

        pi.insertRecordSequence( 0, ChangedData );
        // ChangedElementSpaces must be non-null; its current array is sent.
        pi.insertStringSequence( 1, ChangedElementSpaces.get() );
        pi.insertRecord( 2, status );

        pi.leaveScope(); // Input arguments

        rr.execute();
    }

    /**
     * <description>
     * Tell the session-object there will be no more active data object it needs to keep
     * maintained.
     * </description>
     * <param name="status">
     * The request status.
     * </param>
     */
    public
     void closeAllData( Status status ) 
        throws UserException, TimeOutException  

    {
        // status is the only argument: it is sent and returned at position 0.
        class Result extends BaseCompletionHandler
        {
            Status status;

            public void complete ( IPacketExtractor pe ) 
            {
                pe.enterScope( SessionIds.Method.closeAllData.OutArg.Names );
                pe.extractRecord( 0, status, Status.class );
                pe.leaveScope(); // Output arguments
            }
        }

        Result r = new Result(); // Packet extractor directly reads into out-args of this object
        r.status = status;

        IRemoteRequest rr =
            remoteObject.createRequest( SessionIds.Method.Info.closeAllData, r );

        IPacketInserter pi = rr.getPacketInserter();

        pi.enterScope( SessionIds.Method.closeAllData.InArg.Names );
        pi.insertRecord( 0, status );
        pi.leaveScope(); // Input arguments

        rr.execute();
    }

    /**
     * <description>
     * Closes the IXVOVEX Project.
     * </description>
     * <param name="status">
     * The request status.
     * </param>
     */
    public
     void close( Status status ) 
        throws UserException, TimeOutException  

    {
        // Same shape as closeAllData: status is sent and returned at position 0.
        class Result extends BaseCompletionHandler
        {
            Status status;

            public void complete ( IPacketExtractor pe ) 
            {
                pe.enterScope( SessionIds.Method.close.OutArg.Names );
                pe.extractRecord( 0, status, Status.class );
                pe.leaveScope(); // Output arguments
            }
        }

        Result r = new Result(); // Packet extractor directly reads into out-args of this object
        r.status = status;

        IRemoteRequest rr =
            remoteObject.createRequest( SessionIds.Method.Info.close, r );

        IPacketInserter pi = rr.getPacketInserter();

        pi.enterScope( SessionIds.Method.close.InArg.Names );
        pi.insertRecord( 0, status );
        pi.leaveScope(); // Input arguments

        rr.execute();
    }

    // Internal remote object
    IRemoteObject remoteObject;

    /**
     * Package-private, so stubs are only built inside this package, around an existing remote
     * object.
     */
    SessionStub(
        IRemoteObject remoteObject
    )
    {
        this.remoteObject = remoteObject;
    }

    public IRemoteObject getRemoteObject()
    {
        return remoteObject;
    }

    @Override
    public int getLocalObjectId()
    {
        return remoteObject.getLocalObjectId();
    }

    /**
     * Two stubs match when their remote objects refer to the same target; any other IObject type
     * yields false.
     */
    @Override
    public boolean refersToSameObject(IObject otherObject)
    {
        try
        {
            // A ClassCastException here means the argument is not a SessionStub.
            SessionStub otherStub = (SessionStub) otherObject;
            return remoteObject.refersToSame(otherStub.remoteObject);
        }
        catch (ClassCastException castException)
        {
            return false;
        }
    }
}
