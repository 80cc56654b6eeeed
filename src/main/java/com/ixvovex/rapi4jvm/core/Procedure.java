/*
 * Wraps a remote procedure handle for a session. init registers a callback and asks the remote
 * side for the argument count. getArgument fetches argument data on demand and remembers it by
 * name, and run sends the argument names, then blocks on ProcedureShared until the callback
 * reports a finish, or the wait ends by timeout, abort or failed heartbeat. ProcedureShared is
 * both this object's error handler and the lock and condition the callback signals, so init must
 * run first to create and activate that callback. close is reference counted through setUserUsing
 * and releases argument data and the remote handle only once the decremented count is no longer
 * positive.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IData;
import com.ixvovex.aimmssdk.IProcedure;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
class Procedure implements IProcedure 
{
    private static Logger logger = LoggerFactory.getLogger(Procedure.class);
    
    /**
     * Returned by run on failure, and the result a run keeps when no finish for it arrives.
     */
    static final int RETURN_ERROR = -1; 

    String m_Name;
    private com.ixvovex.rapi4jvm.generated.RAPI.IProcedure m_Wrapped;
    private ProcedureCallBack m_CallBack;
    /**
     * Shared with the callback: it holds the per-run flags and the lock and condition that run
     * waits on, and reports errors under this procedure's name.
     */
    private ProcedureShared m_ErrorHandler; 

    private Session m_Session;
    /**
     * Argument names by position, filled by getArgument; a null entry means that argument has not
     * been retrieved yet.
     */
    private String[] m_ArgumentNames = null;
    private int m_nArgs;
    /**
     * User count raised by setUserUsing; close does its work only when the count falls to zero or
     * below.
     */
    private int m_UsedByUser = 0;
    /**
     * Timeout given to abort, which run reuses when waiting for the cancel of an aborted run; -1
     * until abort is called.
     */
    private int m_TimeoutAbort = -1;


    public Procedure(com.ixvovex.rapi4jvm.generated.RAPI.IProcedure wrapped, Session session, String name)
    {
        logger.trace("{}: ctor", name);
        this.m_Wrapped = wrapped;
        this.m_Session = session;
        this.m_Name = name;
        this.m_ErrorHandler = new ProcedureShared(session, this.m_Name);
    }

    /**
     * Needs init to have created m_CallBack, because deactivate is called on it first.
     */
    void dtor()
    {            
        logger.trace("{}: dtor", this.m_Name);
        m_CallBack.deactivate();
        m_Wrapped = null;
        m_CallBack = null;
        m_ErrorHandler = null;
        m_Session = null;
        m_Name = null;
        m_ArgumentNames = null;
    }
    void init() throws InternalException
    {            
        logger.trace("{}: init", this.m_Name);
        // The callback is created and activated before initProcedure so the remote side can report
        // finishes through it.
        this.m_CallBack = new ProcedureCallBack(m_ErrorHandler);
        this.m_Session.getCore().activate(m_CallBack);        
        
        try
        {
            // A failure here surfaces as InternalException, after which the wrapped handle is
            // closed and this object is cleared before rethrowing.
            m_Session.m_ErrorHandler.safeCall(new RapiCallCatch()
            { 
                @Override
                public void run(Status status) throws Exception
                {
                    logger.debug("{}: wrapped.initProcedure()", m_Name);
                    m_nArgs = m_Wrapped.initProcedure(m_CallBack, status);
                }
                @Override
                public String getFuncName()
                {
                    return "initProcedure";
                }
           	});
            
            this.m_ArgumentNames= new String[this.m_nArgs];	//have set arguments to NULL already
        } catch (InternalException ex) {
            m_Wrapped.close();
            dtor();    
            throw ex;
        }
    }

    void setUserUsing()
    { 
        m_UsedByUser++; 
    }        

    @Override
    public void close()
    {            
        logger.info("{}: close", this.m_Name);
        try
        {			
            // Only the last close proceeds. For example, after two setUserUsing calls the first
            // close leaves the count at 1 and returns, and the second brings it to 0 and releases
            // everything.
            if ( --m_UsedByUser > 0 )
                return;

            // Each argument retrieved earlier is looked up by name in the session and closed with
            // closeAll.
            for( int arg=0;arg<m_nArgs;arg++)
            {
                if ( m_ArgumentNames[arg]!=null )
                {
                    BaseData argument= m_Session.findProcedureArgument(m_ArgumentNames[arg]);
                    if (argument!=null) 
                    {
                        argument.closeAll();
                    }
                }
            }

            // The remote handle is closed before the session drops this procedure.
            m_Wrapped.close();
            m_Session.closeProcedure(this);
        }
        catch(InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }
    @Override
    public int getNumberOfArguments()
    {        
        logger.trace("{}: getNumberOfArguments", this.m_Name);
        return m_nArgs; 
    }    
    @Override
    public boolean abort(int timeout)
    {
        this.m_TimeoutAbort = timeout;
        // Returns whether a run was in progress; the wait in run then sees the aborted flag and
        // cancels using the timeout stored above.
        return m_ErrorHandler.abort();
    }

    /**
     * Fetches one argument through safeCall. The wrapped call fills m_Type and m_Name through the
     * atomic references, and m_Datawrapped stays null if nothing came back.
     */
    class ArgumentRetriever implements RapiCallCatch
    {
    	com.ixvovex.rapi4jvm.generated.RAPI.IData m_Datawrapped = null;
        AtomicReference<Integer> m_Type = new AtomicReference<Integer>();
        int m_Index;
        AtomicReference<String> m_Name = new AtomicReference<String>(new String());
        
        public ArgumentRetriever(int index)
        {
        	super();
        	this.m_Index = index;
        	this.m_Type.set(1);
        }
		
		@Override
		public void run(Status status) throws Exception
		{     		
			logger.debug("{}: wrapped.getArgument({})", Procedure.this.m_Name, this.m_Index);
			m_Datawrapped = m_Wrapped.getArgument(m_Index, m_Type, m_Name, status);
		}

		@Override
		public String getFuncName()
        {
            return "getArgument";
        }
    }
    
    @Override
    public IData getArgument(int index)
    {            
        try
        {
            BaseData ret=null;
            // Valid indexes are 0 to m_nArgs-1, with a separate message when there are no
            // arguments; for example, index 3 with m_nArgs 3 is out of bounds.
            if (index>=m_nArgs||index<0)
            {
                if ( m_nArgs== 0) 
                {
                    m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Procedure has no arguments.");
                    return null;
                }
                else
                {
                    m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Argument index out of bounds.");
                    return null;
                }
            }                

            // A known name lets the session's existing data object be reused, and its user count
            // is raised so each getArgument needs its own close. If the session no longer has it,
            // the argument is fetched again below.
            if ( m_ArgumentNames[index]!=null )
            {
                ret= m_Session.findProcedureArgument(m_ArgumentNames[index]);
                if ( ret!=null )
                {
                    ret.setUserUsing();
                    return ret;
                }
            } //if they closed the argument earlier, we need to open it again.
            ArgumentRetriever ar = new ArgumentRetriever(index);
            
            m_ErrorHandler.safeCall(ar);
            if ( ar.m_Datawrapped==null )
            {
                m_ErrorHandler.localError(IxvovexMessageCode.AM_Internal, "Argument could not be retrieved.");
                return null;
            }
            // The name is stored before createData so that later getArgument and close calls can
            // find the argument in the session.
            m_ArgumentNames[index]= ar.m_Name.get();
            ret = m_Session.createData(ar.m_Datawrapped,ar.m_Type.get(),  m_ArgumentNames[index]);
            if ( ret==null ) 
            {
                // A createData failure is reported through the session's handler, not this
                // procedure's.
                m_Session.m_ErrorHandler.handleMessages();
                return null;
            }
            ret.setUserUsing();
            return ret;
        }
        catch(InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
            return null;
        }
    }
    @Override
    public int run(IData... args)
    {
        return run(-1, args);
    }
    @Override
    public int run(int timeout, IData... args) 
    {
        logger.info("{}: run(timeout : {} millisec)", this.m_Name, timeout);
        // Raises the run number and resets the per-run flags before anything is sent, so callbacks
        // for older runs are ignored.
        int run = m_ErrorHandler.prepareNewRun();

        try
        {            
            if (args.length!= m_nArgs)
            {
                m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Incorrect number of arguments.");
            }
            m_Session.flushAll(false, -1);
            // The remote run receives only the argument names, in call order.
            String[] argNames = new String[args.length];
            for(int i=0;i<args.length;++i)
                argNames[i] = args[i].getName();
            
            logger.debug("{}: wrapped.run(runnr:{})", this.m_Name, run);
            m_Wrapped.run(run, argNames);

            // retVal keeps RETURN_ERROR unless a finish for this run arrived.
            AtomicReference<Integer> retVal = new AtomicReference<Integer>();
            retVal.set(RETURN_ERROR);
            ProcedureShared.FinishStatus status = m_ErrorHandler.waitForFinish(timeout, retVal);
            // Timeout and abort both cancel the remote run and then still fetch changed data and
            // report errors. A failed heartbeat returns at once, because waitForFinish has already
            // thrown the session away.
            switch( status )
            {
            case timeout:	cancel(IxvovexMessageCode.AM_Communication, "Time out while waiting for procedure to finish.", run, timeout);
            			break;
            case aborted:	cancel(IxvovexMessageCode.AM_Aborted, "Procedure was aborted.", run, m_TimeoutAbort);
            			break;
            case heartbeatFailed: m_ErrorHandler.storeLocalError(IxvovexMessageCode.AM_Communication, "IXVOVEX session does not respond.");
                        m_ErrorHandler.handleMessages();
                        return Procedure.RETURN_ERROR;
            default: break;
            }

            m_Session.getChangedData();

            // Errors stored by cancel or recorded from the callback's status are reported here.
            if ( m_ErrorHandler.hasError() )
                m_ErrorHandler.handleMessages();

            return retVal.get();
        }
        catch(InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
            return Procedure.RETURN_ERROR;
        }
    }

    /**
     * Stores the error first, then asks the remote side to cancel. Waiting for the cancel
     * confirmation depends on the session config and is bounded by timeout; a negative timeout
     * waits until cancel, finish or heartbeat failure.
     */
    void cancel(IxvovexMessageCode code, String message, int run, int timeout)
    {
        m_ErrorHandler.storeLocalError(code, message);
        
        logger.debug("{}: wrapped.cancelRun(runnr:{})", this.m_Name, run);
        m_Wrapped.cancelRun();
        if ( m_Session.getConfig().getWaitForProcedureCancel() )
            m_ErrorHandler.waitForCancel(timeout);
    }

    @Override
    public String getName() { return this.m_Name; }

    @Override
    public String toString()
    {
        return this.m_Name;
    }
}
