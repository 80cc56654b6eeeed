package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessage;
import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.ICallBack;
import com.ixvovex.aimmssdk.IConfig;
import com.ixvovex.aimmssdk.IData;
import com.ixvovex.aimmssdk.IMultiDimData;
import com.ixvovex.aimmssdk.IProcedure;
import com.ixvovex.aimmssdk.IScalarData;
import com.ixvovex.aimmssdk.ISession;
import com.ixvovex.aimmssdk.ISetData;
import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.armi.BaseCompletionHandler;
import com.ixvovex.armi.IChildProcess;
import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.IRemoteRequest;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.rapi4jvm.generated.RAPI.DataChange;
import com.ixvovex.rapi4jvm.generated.RAPI.IElementSpace;
import com.ixvovex.rapi4jvm.generated.RAPI.IServer;
import com.ixvovex.rapi4jvm.generated.RAPI.SessionCallbackSkeleton;
import com.ixvovex.rapi4jvm.generated.RAPI.SessionIds;
import com.ixvovex.rapi4jvm.generated.RAPI.SessionOptions;
import com.ixvovex.rapi4jvm.generated.RAPI.SessionStub;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client side of a remote session. It keeps the open data, procedures, element spaces, tuples,
 * filters and elements, buffers array changes up to a size limit and sends them in ordered
 * flushes. Request numbers and m_FlushCount are changed under m_ErrorHandler.m_Lock.
 */
class Session implements ISession {
	private static Logger logger = LoggerFactory.getLogger(Session.class);

	/**
	 * Marks a failed wait inside the flush code; the catch sites turn it into messages through
	 * handleFlushErrors.
	 */
	class FlushException extends Exception {
		public FlushException() {}
	}

	/**
	 * 0x08 marks sets, 0x10 scalars and 0x20 multidimensional data, and the low bits give the
	 * concrete kind. A category code goes out with a data request, and the concrete code is read
	 * back.
	 */
	static final int rtUnimplementedType = 0x0;
	static final int rtAnyData = 0x01;
	static final int rtAnySet = 0x08;
	static final int rtRootSet = 0x09;
	static final int rtSubSet = 0x0a;
	static final int rtIntSet = 0x0b;
	static final int rtScalar = 0x10;
	static final int rtScalarBool = 0x11;
	static final int rtScalarInt = 0x12;
	static final int rtScalarDouble = 0x13;
	static final int rtScalarElement = 0x14;
	static final int rtScalarString = 0x15;
	static final int rtMultiDimensional = 0x20;
	static final int rtMDBool = 0x21;
	static final int rtMDInt = 0x22;
	static final int rtMDDouble = 0x23;
	static final int rtMDElement = 0x24;
	static final int rtMDString = 0x25;

	ErrorHandler m_ErrorHandler;
	private com.ixvovex.rapi4jvm.generated.RAPI.ISession m_Wrapped;
	private ICallBack m_StoredUserCallBack;
	private ICore m_Core;
	Config m_Config;
	private HashSet<TupleImpl> m_TupleStore = new HashSet<TupleImpl>(); // the tuples that are open
	private HashSet<Filter> m_FilterStore = new HashSet<Filter>(); // the filters that are open
	HashSet<Element> m_ElementStore = new HashSet<Element>();	// the elements that are open
	private HashSet<MultiDimAdmin> m_BufferStore = new HashSet<MultiDimAdmin>();	// the arrays of which the values should be 
																					// send on the next flush
	HashMap<String, ElementSpace> m_ElementSpaces = new HashMap<String, ElementSpace>();
	/**
	 * Milliseconds; every wait given no deadline uses this.
	 */
	private int m_Timeout;
	private boolean m_DirtyData = false;
	private int m_BufferSize = 0;		
	/**
	 * Keys are case-insensitive, so "Demand" and "demand" find the same entry.
	 */
	TreeMap<String, DataStatus> m_RetrievedData = new TreeMap<String, DataStatus>(String.CASE_INSENSITIVE_ORDER); // the datacomponents
	private TreeMap<String, Procedure> m_RetrievedProcedures = new TreeMap<String, Procedure>(String.CASE_INSENSITIVE_ORDER); // the procedures
	private static final int s_InitialtemporaryElementNr = 0;
	/**
	 * temporaryElementNr hands out -1, -2, ... so this holds the most negative number issued, and
	 * 0 means none is outstanding. clearBuffers and a renumbering timeout set it back to the
	 * initial value.
	 */
	private int m_LasttemporaryElementNr = s_InitialtemporaryElementNr;		// generates unique temporary elementnumbers (see Element)
	private int[] m_TemporaryToNewElNrs;
	// used to get a fast renumbering of tuples mapping:
	// both the temporaryElementNr and the newly created elementnumber is used as an index.
	// This means that we need (temporary)(-1)-(s_InitialtemporaryElementNr) positions! 
	private int m_FlushRequest = 0;		// unique flush request number; used to prevent handling invalid responses
	private int m_FlushCount = 0;		// the number of currently outstanding flush data requests (used to limit to maximum async.)
	private IServer m_Server = null;
	private IChildProcess m_ChildProcess = null;
	private boolean m_closeCalled = false;
	private String m_ProjectName = "";
	private boolean m_HasSetDeletes = false;
	private HashSet<ErrorHandler> m_DataErrorList = new HashSet<ErrorHandler>();

	//---------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------
	//
	//		Temporary Element names handling
	//
	//---------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------
	static public int getInitialtemporaryElementNr() { return s_InitialtemporaryElementNr; }
	public int getBufferSize() { return m_BufferSize; }
	public HashSet<MultiDimAdmin> getBufferStore() { return m_BufferStore; }


	public int getTimeout() { return m_Timeout; }
	void signalSetDelete() { m_HasSetDeletes = true; }
	/**
	 * Set the timeout for communication, milliseconds
	 */
	public void setTimeout(int milliseconds) {
		m_Timeout = milliseconds;
	}

	/**
	 * Read under the lock that guards every change of the request number.
	 */
	public int getCurrentRequestNr() {
		int ret;
		m_ErrorHandler.m_Lock.lock();
		ret = m_FlushRequest;
		m_ErrorHandler.m_Lock.unlock();
		return ret;
	}

	public void setFlushRequest(int request) {
		logger.trace("setting the flushRequest remote ONLY FOR UNITTESTS!!");
		m_FlushRequest = request;
	}
	
	//---------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------
	//
	//		Remoting code
	//
	//---------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------

	

	class SessionCallBack extends SessionCallbackSkeleton {
		private Session m_Session;
		private SessionCallBack(Session theSession) {
			m_Session = theSession;
		}
		/**
		 * Status messages are ignored.
		 */
		@Override
		public void onStatusMessage(Status status) {}

		@Override
		public void serverShutdown() throws TimeOutException, UserException {
			m_Session.serverShutdown();
		}
	};
	SessionCallBack m_CallBack = new SessionCallBack(this);
	
	/**
	 * m_changed is set by a change notification for data the user uses and cleared by updateData.
	 */
	private class DataStatus {
		BaseData m_data = null;
		boolean m_changed = false;
		public DataStatus(BaseData data) { m_data = data; }
	}
	
	//---------------------------------------------------------------------------------
	//
	//		Code for setting up the buffer / retrieving data
	//

	private class DataRetriever implements RapiCallCatch {
		com.ixvovex.rapi4jvm.generated.RAPI.IData m_Data;
		/**
		 * Held in AtomicReference because the remote getData takes them as in-out arguments. After
		 * the call the values read back are used, so m_Type holds the concrete type code.
		 */
		AtomicReference<String> m_Name = new AtomicReference<String>();
		AtomicReference<Integer> m_Type = new AtomicReference<Integer>();
		DataRetriever(String name, int type) {
			m_Name.set(name);
			m_Type.set(type);
		}
		public void run(Status status) throws Exception {
			logger.info(" wrapped.getData({})", m_Name);
			m_Data = m_Wrapped.getData(m_Name, m_Type, status);
		}
		public String getFuncName() {
			return "getData";
		}
	};
	private class ElementSpaceRetriever implements RapiCallCatch {
		String m_Name;
		LabelElementSpaceCallBack m_CallBack;
		IElementSpace m_ElementSpace;
		ElementSpaceRetriever(String name, LabelElementSpaceCallBack cb) {
			m_Name = name;
			m_CallBack = cb;
		}
		public void run(Status status) throws Exception {
			logger.debug("wrapped.getElementSpace({})", m_Name);
			m_ElementSpace = m_Wrapped.getElementSpace(m_Name, m_CallBack, status);
		}
		public String getFuncName() {
			return "getElementSpace";
		}
	};
	/**
	 * The pending data is sent first when this transmission would exceed the maximum transmit
	 * size; the reservation that follows may flib again.
	 */
	boolean reserveBuffer(int currentTransmitSize, int bytes) throws InternalException {
		if(currentTransmitSize + bytes > m_Config.getMaxTransmitSize()) {
			flibAll();
		}
		return reserveBuffer(bytes);
	}
	
	/** Check if we can reserve enough buffer space to make the request. 
	 *  If the available amount is too small, we flib all sets. This may create 
	 *  new elements, so care is taken that we use the value before calling this 
	 *  method.
	 *	If the required amount does not fit in an empty buffer, we throw
	 *	an exception.
	 *  @return false if the required amount is not available (after flibbing), true
	 *  	if is reserved.
	 */
	boolean reserveBuffer(int bytes) throws InternalException {
		// With a maximum of 1000 and 900 in use, a request of 100 is reserved and one of 101 is
		// not. The 101 request triggers flibAll and returns false, so the caller has to ask again
		// with values read after this call. A request that doesn't fit even an empty buffer raises
		// AM_Internal and throws.
		logger.debug("reserveBuffer ({})", bytes);
		// check if we can handle the request
		if(m_BufferSize + bytes <= m_Config.m_MaxBufferSize) {
			// log the use
			m_BufferSize += bytes;
			return true;
		}
		// if we had an empty buffer and still can't save the data. Our init of the
		// buffersize must be wrong
		if(m_BufferSize == 0) {
			m_ErrorHandler.localError(IxvovexMessageCode.AM_Internal, "The configured maximum size for buffers (" +
								m_Config.m_MaxBufferSize + ") is too small for the first request (" + bytes + ").");
			throw new InternalException();
		}
		// else flib the arrays to get space on the network
		// note that this may add elements to ElementSpaces
		flibAll();
		return false;
	}
	
	//---------------------------------------------------------------------------------
	//
	//		Code for the session spawn
	//

	void activate() {
		try {
			m_ErrorHandler.safeCall(new RapiCallCatch() {
				public void run(Status status) throws Exception {
					logger.info("wrapped.createSession");
					m_Wrapped = m_Server.createSession("current", m_CallBack, status);
				}
				public String getFuncName() {
					return "createSession";
				}
			});
		}
		catch(InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
	
	/**
	 * Removes the array from the buffer store, so no more updates will be send
	 */
	void stopBuffering(MultiDimAdmin admin) {
		m_BufferStore.remove(admin);
	}

	/**
	 * Find the opened data procedure returned values for use in a parameter object
	 */
	BaseData findProcedureArgument(String name) {
		logger.trace("findProcedureArgument({})", name);
		DataStatus ds = m_RetrievedData.get(name);
		if(ds != null) {
			return ds.m_data;
		}
		return null;
	}
	
	/*
	 * Tell the session that it no longer needs to remember the opened Procedure
	 */
	void closeProcedure(Procedure proc) {
		m_RetrievedProcedures.remove(proc.m_Name);
		proc.dtor();
	}
	
	@Override
	public IConfig getConfig() {
		logger.trace("getConfig");
		return m_Config.clone();
	}
	
	/**
	 * Never null: both constructors install DefaultCallBack, and setCallBack replaces null with
	 * one.
	 */
	ICallBack getUserCallback() { return m_StoredUserCallBack; }

	/**
	 * A null callback installs the default callback.
	 */
	@Override
	public void setCallBack(ICallBack cb) {
		logger.trace("setCallBack");
		if(cb == null) {
			m_StoredUserCallBack = new DefaultCallBack();
		}
		else {
			m_StoredUserCallBack = cb;
		}
	}	
	
	@Override
	public IData openData(String szName) {
		try {
			BaseData ret = internalGetData(szName); 
			ret.setUserUsing();
			return ret;
		}
		catch(InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
		return null;
	}
	
	/**
	 * Private method.
	 * Get an IData interface to the component by requesting the type to Ixvovex.
	 */
	BaseData internalGetData(String szName) throws InternalException {
		// if the data is already requested, we return the same component
		DataStatus ds = m_RetrievedData.get(szName); 
		// A second open returns the same object, and a set also gets its reference count raised.
		if(ds != null) {
			BaseData ret = ds.m_data;
			logger.trace("get already open data({})", szName);
			if(ret instanceof BaseSet) ((BaseSet)ret).increaseRefCnt();
			return ret;
		}
		// complete our local mapping before calling anything!
		DataRetriever dr = new DataRetriever(szName, rtAnyData);
		m_ErrorHandler.safeCall(dr);
		return createData(dr.m_Data, dr.m_Type.get(), dr.m_Name.get());
	}

	
	/**
	 * By getting the IxvovexComponent interface from the remote skeleton, we can get the Data
	 * interface to see whether the component is a set or not.
	 * On error we'll have to return null, no way around that.
	 */
	@Override
	public ISetData openSet(String szName) {
		try {
			BaseSet ret = internalGetSet(szName); 
			ret.setUserUsing();
			return ret;
		}
		catch(InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
		return null;
	}
	
	/**
	 * private method.
	 * Get a ISetData interface to the component by requesting the type to Ixvovex.
	 */
	BaseSet internalGetSet(String szName) throws InternalException {
		logger.trace("internalGetSet");
		// if the data is already requested, we return the same component
		DataStatus ds = m_RetrievedData.get(szName); 
		if(ds != null) {
			if ( ds.m_data instanceof BaseSet) {
				logger.trace("get already open set {}", szName);
				BaseSet ret = (BaseSet) ds.m_data;
				ret.increaseRefCnt(); 
				return ret;
			}
			// if the retrieved data is not from the requested type, we must throw an exception
			m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Symbol (already retrieved) is not of requested type.");
		}
		// complete our local mapping before calling anything!
		DataRetriever dr = new DataRetriever(szName, rtAnySet);
		m_ErrorHandler.safeCall(dr);
		// construct the correct type, register it and return
		BaseSet ret = null;
		switch(dr.m_Type.get()) {
			case rtRootSet: ret = new LabelRootSet(dr.m_Data, this, dr.m_Name.get()); break;
			case rtSubSet: ret = new LabelSubSet(dr.m_Data, this, dr.m_Name.get()); break;
			case rtIntSet: ret = new IntegerSubSet(dr.m_Data, this, dr.m_Name.get()); break;
			default:
				m_ErrorHandler.localError(IxvovexMessageCode.AM_Internal, "Unexpected identifier type: " + dr.m_Type.get() + 
						" for identifier " + szName + ".");
		}
		ret.init();
		// Registered under the name the new object reports, while createData registers under the
		// name it is given.
		m_RetrievedData.put(ret.getName(), new DataStatus(ret));
		return ret;
	}
	
	@Override
	public IScalarData openScalar(String szName) {
		try {
			// if the data is already requested, we return the same component
			DataStatus ds = m_RetrievedData.get(szName); 
			if(ds != null) {
				if ( ds.m_data instanceof BaseScalar) {
					logger.trace("get already open scalar {}", szName);
					BaseScalar ret = (BaseScalar) ds.m_data;
					ret.setUserUsing();
					return ret;
				}
				// if the retrieved data is not from the requested type, we must throw an exception
				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Symbol (already retrieved) is not of requested type ");
			}
			DataRetriever dr = new DataRetriever(szName, rtScalar);
			m_ErrorHandler.safeCall(dr);
			// construct the correct type, register it and return
			BaseData ret = createData(dr.m_Data, dr.m_Type.get(), dr.m_Name.get());
			// A symbol of another kind is closed again before the error is raised.
			if(ret instanceof BaseScalar) {
				ret.setUserUsing();
				return (BaseScalar) ret;
			}
			else {
				ret.internalClose();
				m_ErrorHandler.localError(IxvovexMessageCode.AM_Internal, "Received data is not a scalar.");
			}
		}
		catch(InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
		return null;
	}

	@Override
	public IMultiDimData openMultiDim(String szName) {
		try {
			// if the data is already requested, we return the same component
			DataStatus ds = m_RetrievedData.get(szName); 
			if(ds != null) {
				if ( ds.m_data instanceof IMultiDimData) {
					logger.trace("get already open multidimensional data {}", szName);
					ds.m_data.setUserUsing();
					return (IMultiDimData) ds.m_data;
				}
				// if the retrieved data is not from the requested type, we must throw an exception
				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Symbol (already retrieved) is not of requested type.");
			}
			DataRetriever dr = new DataRetriever(szName, rtMultiDimensional);
			m_ErrorHandler.safeCall(dr);
			// construct the correct type, register it and return
			BaseData ret = createData(dr.m_Data, dr.m_Type.get(), dr.m_Name.get());
			if(ret instanceof IMultiDimData) {
				ret.setUserUsing();
				return (IMultiDimData)ret;
			}
			else {
				ret.internalClose();
				m_ErrorHandler.localError(IxvovexMessageCode.AM_Internal, "Received data is not of multi dim type.");
			}
		}
		catch(InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
		return null;
	}
	
	class RangeGetter implements RapiCallCatch {
		String m_RangeName;
		com.ixvovex.rapi4jvm.generated.RAPI.IData m_Wrapped;
		String m_Name;
		public RangeGetter(String name, com.ixvovex.rapi4jvm.generated.RAPI.IData wrapped) {
			m_Name = name;
			m_Wrapped = wrapped;
		}
		public void run(Status status) throws Exception {
			logger.debug("{}: wrapped.getRange()", m_Name);
			m_RangeName  = m_Wrapped.getRange(status);
		}
		public String getFuncName() {
			return "getRange";
		}	
	}

	/**
	 * Create the concrete data object from the IData rapidata interface
	 */
	BaseData createData(com.ixvovex.rapi4jvm.generated.RAPI.IData rapidata, int type, String szName) throws InternalException {
		logger.trace("createData");
		BaseData ret = null;
		switch(type) {
			case rtRootSet: ret = new LabelRootSet(rapidata, this, szName); break; 
			case rtSubSet: ret = new LabelSubSet(rapidata, this, szName); break; 
			case rtIntSet: ret = new IntegerSubSet(rapidata, this, szName); break; 
			case rtScalarInt: ret = new IntScalar(rapidata, this, szName); break;
			case rtScalarDouble: ret = new DoubleScalar(rapidata, this, szName); break;
			// An element scalar needs its range set opened first, and that set's element space
			// decides between the integer and the string variant. The range is opened through
			// internalGetSet, which raises the set's reference count when it is already open.
			case rtScalarElement: {
				RangeGetter rg = new RangeGetter(szName, rapidata);
				m_ErrorHandler.safeCall(rg);
				BaseSet range = internalGetSet(rg.m_RangeName);
				if(range.getElementSpace().isInteger()) {
					ret = new IntElementScalar(rapidata, this, szName, range);
				} else {
					ret = new StringElementScalar(rapidata, this, szName, range);
				}
				break;
			}
			case rtScalarString: ret = new StringScalar(rapidata, this, szName); break;
			case rtMDInt: ret = new MultiDimAdmin(rapidata, this, szName, ValueType.vtInteger); break;
			case rtMDDouble: ret = new MultiDimAdmin(rapidata, this, szName, ValueType.vtDouble); break;
			case rtMDElement: ret = new MultiDimAdmin(rapidata, this, szName, ValueType.vtElement); break;
			case rtMDString: ret = new MultiDimAdmin(rapidata, this, szName, ValueType.vtString); break;
			default:
				m_ErrorHandler.localError(IxvovexMessageCode.AM_Internal, "Unexpected identifier type: " + type + 
									" for identifier " + szName + ".");
		}
		ret.init();
		m_RetrievedData.put(szName, new DataStatus(ret));
		return ret;
	}
	

	//---------------------------------------------------------------------------------
	//
	//		Data exchange
	//

	/**
	 * Send all current changed data to IXVOVEX.
	 * After running this, there are no elements in the pending buffers.
	 */
	@Override
	public void updateData() {
		updateData(-1);
	}

	@Override
	public void updateData(int timeout) {
		logger.info("updateData");
		// make sure everything is sent 
		try {
			flushAll(true, timeout);
			// reset the changed flags of the opened data
			for(DataStatus ds: m_RetrievedData.values()) {
				ds.m_changed = false;
			}
			for(MultiDimAdmin admin: m_BufferStore) {
				admin.removeBuffers();
			}
			m_BufferStore.clear();
		}
		catch(InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}

	@Override
	public void updateData(List<IData> changes, int timeout) {
		logger.info("updateData");
		// make sure everything is sent 
		try {
			flushAll(true, timeout);
			// fill changedDataList and reset the changed flags of the opened data
			for(DataStatus ds: m_RetrievedData.values()) {
				// Appends only the entries flagged since the last update and clears each flag it
				// reports.
				if(ds.m_changed) {
					changes.add(ds.m_data);
					ds.m_changed = false;
				}
			}
			for(MultiDimAdmin admin: m_BufferStore) {
				admin.removeBuffers();
			}
			m_BufferStore.clear();
		}
		catch(InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}

	@Override
	public void clearBuffers() {
		logger.debug("clearBuffers");
		for(MultiDimAdmin admin: m_BufferStore) {
			admin.removeBuffers();
		}
		m_BufferStore.clear();
		for(TupleImpl tup: m_TupleStore) {
			for(int d=0; d<tup.m_Dimension; ++d)
				tup.internalGetElement(d).reset();
		}
		for(Element elem: m_ElementStore) {
			elem.reset();
		}
		for(ElementSpace es: m_ElementSpaces.values()) {
			es.clearBuffers();
		}
		m_BufferSize = 0;
		// Buffered data is dropped without being sent, and temporary numbering restarts at -1.
		m_LasttemporaryElementNr = s_InitialtemporaryElementNr;
	}

	//---------------------------------------------------------------------------------
	//
	//		Procedures
	//

	class ProcRetriever implements RapiCallCatch {
		AtomicReference<String> m_Name = new AtomicReference<String>();
		com.ixvovex.rapi4jvm.generated.RAPI.IProcedure m_ProcWrapped;
		public ProcRetriever(String name) {
			m_Name.set(name);
		}
		public void run(Status status) throws Exception {
			logger.info("wrapped.getProcedure({})", m_Name);
			m_ProcWrapped = m_Wrapped.getProcedure(m_Name, status);
		}
		public String getFuncName() {
			return "getProcedure";
		}
	}

	@Override
	public IProcedure openProcedure(String szName) {
		try {
			// Procedures have their own case-insensitive cache, separate from the data.
			Procedure ret = m_RetrievedProcedures.get(szName); 
			if(ret != null) {
				logger.trace("get already open procedure({})", szName);
				ret.setUserUsing();
				return ret;
			}

			// complete our local mapping before calling anything!
			ProcRetriever pr = new ProcRetriever(szName);
			m_ErrorHandler.safeCall(pr);
			ret = new Procedure(pr.m_ProcWrapped, this, pr.m_Name.get());
			ret.init();
			m_RetrievedProcedures.put(ret.m_Name, ret);
			ret.setUserUsing();
			return ret;
		}
		catch(InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
		return null;
	}
	
	//---------------------------------------------------------------------------------
	//
	//		Flush methods
	//

	/**
	 * Handle request to flush all data: if there is data queued, send it to Ixvovex.
	 * It performs a complete handshake.
	 */
	void flushAll(boolean refreshlocaldata, int timeout) throws InternalException {
		logger.trace("flushAll");
		try {
			// An empty buffer without the dirty flag returns without any remote call. An empty
			// buffer with dirty data only waits for outstanding flushes before fetching the
			// changes.
			Date waitUntil = null;
			// Here timeout is in seconds, unlike m_Timeout, so 5 gives now plus 5000 ms. Zero or
			// negative, as passed by updateData(), leaves null, and each wait then uses the
			// session timeout. The product is an int, so seconds above 2147483 don't fit.
			if(timeout > 0)
				waitUntil = new Date((new Date()).getTime() + (timeout * 1000));
			// if there is no data to write, we are done, just make sure all previous
			// calls have been answered.
			if(m_BufferSize == 0) {
				// this also signals that we don't have (any) set deletes to pass on
				if(!m_DirtyData)
					return;
				// since we haven't sent data, we can't have new elements
				waitForFlushes(waitUntil);
				if(refreshlocaldata)
					getChangedData();
			}
			else {
				flushAllStore(waitUntil);
				if(refreshlocaldata)
					getChangedData();
			}
		}
		// in case of flush errors, the waitForFlushes has returned after handling the error
		// so better not to handle any renumbering at all
		catch(FlushException ex) {
			handleFlushErrors();
		}
	}

	/**
	 * Messages from every data error handler that failed are merged with the session's own and
	 * thrown as one InternalException, and the list is emptied. Without data failures the session
	 * messages go through handleMessages.
	 */
	void handleFlushErrors() throws InternalException {
		if(m_DataErrorList.size() > 0 ) {
			logger.trace("{} different errorhandlers in list", m_DataErrorList.size());
			ArrayList<IxvovexMessage> errormessages = new ArrayList<IxvovexMessage>();
			for(ErrorHandler handler: m_DataErrorList) {
				handler.collectMessages(errormessages);
			}
			m_DataErrorList.clear();
			m_ErrorHandler.collectMessages(errormessages);
			throw new InternalException(errormessages);
		}
		else
			m_ErrorHandler.handleMessages();
	}

	/**
	 * Waits until all temporary elements have been renumbered; a null until uses the session timeout.
	 */
	void waitForRealizeLabels(Date until) throws FlushException {
		if(until == null) {
			until = new Date((new Date()).getTime() + m_Timeout);
		}
		internalWaitForRealizeLabels(until);
	}

	void waitForRealizeLabels() throws FlushException {
		Date until = new Date((new Date()).getTime() + m_Timeout);
		internalWaitForRealizeLabels(until);
	}

	/**
	 * private helper method. 
	 */
	void internalWaitForRealizeLabels(Date until) throws FlushException {
		// The lock is held across the check and the wait. On timeout the request number is raised
		// and the counter reset, so late renumber replies can't move it.
		m_ErrorHandler.m_Lock.lock();
		while(true) {
			if(m_ErrorHandler.hasError()) {
				m_ErrorHandler.m_Lock.unlock();
				throw new FlushException();		// comfortable error handling is done later
			}
			// Zero is the initial value, so every temporary issued for this request has been
			// renumbered.
			if(m_LasttemporaryElementNr == s_InitialtemporaryElementNr) {
				m_ErrorHandler.m_Lock.unlock();
				return;
			}
			// else wait for either the signals, or the elapse of the timer
			try {
				if(m_ErrorHandler.m_Condition.awaitUntil(until) == false) {
					++m_FlushRequest;   // note that we should probably clean up the failing request a bit...
					m_LasttemporaryElementNr = s_InitialtemporaryElementNr;
					m_ErrorHandler.m_Lock.unlock();
					String msg = "Timeout while waiting for new elementnumbers."; 
					m_ErrorHandler.storeLocalError(IxvovexMessageCode.AM_Communication, msg);
					throw new FlushException();
				}
			}
			catch(InterruptedException ex) {
				m_ErrorHandler.m_Lock.unlock();
				m_ErrorHandler.storeLocalError(IxvovexMessageCode.AM_Internal, "unexpected intertupted exception: " + ex.getMessage());
				throw new FlushException();
			}
		}
	}

	/**
	 * Sized to -m_LasttemporaryElementNr + 1 so that each temporary number -n indexes slot n
	 * directly. After temporaries -1, -2 and -3 were handed out the array has four slots, and slot
	 * 0 stays unused.
	 */
	void prepareRenumberArray() {
		m_TemporaryToNewElNrs = new int[-m_LasttemporaryElementNr + 1];
	}

	void realizeLabels(Date timeout) throws FlushException {
		logger.debug("realizeLabels()");

		// we can't do this with the newly created elements, since it isn't clear 
		// wether that has any meaning.
		m_TemporaryToNewElNrs = null;
		// With no temporaries the array stays null, and the tuples and elements below are still
		// renumbered, with null passed in.
		if(s_InitialtemporaryElementNr != m_LasttemporaryElementNr) {
			// Create one large mapping, so we can send that to everyone
			prepareRenumberArray();
			for(ElementSpace es:m_ElementSpaces.values()) {
				es.realizeLabels(m_FlushRequest);
			}
			// wait until everyone has opertated on the renumber array
			waitForRealizeLabels(timeout);
			// handle the stack element, so this also gets assigned the correct elementNr
			logger.debug("start renumbering");
			// A negative stack element value is a temporary number, and its negation indexes the
			// renumber array.
			if(ElementSpace.s_StackElement.value < 0) {
				ElementSpace.s_StackElement.value = m_TemporaryToNewElNrs[-ElementSpace.s_StackElement.value];
			}
			// renumber the current buffers (all tuples are handled by looping over the tuples again
			for(MultiDimAdmin admin: m_BufferStore) {
				admin.renumberbuffers(m_TemporaryToNewElNrs);
			}
		}
		// Fast loop over all tuples 
		for(TupleImpl tup: m_TupleStore) {
			tup.renumber(m_TemporaryToNewElNrs);
		}
		for(Element elem: m_ElementStore) {
			elem.renumber(m_TemporaryToNewElNrs);
		}
		// reset all temporary elements to current elements
		m_TemporaryToNewElNrs = null;
	}


	/**
	 * To be called by the user: free up memory and synchronise our data with Ixvovex.
	 * This Flush handles all the queued elements and any delete operations.
	 */
	void flushAllStore(Date timeout) throws FlushException {
		// Order: outstanding flushes are awaited, then temporary labels get real element numbers,
		// then set inserts, buffered arrays and, only when present, set deletes are sent. Each
		// stage is awaited before the next, so deletes go out only after the array data was
		// acknowledged. Ends with the buffer size at zero.
		logger.debug("flushAllStore");

		// handle all messages, so renumbering still makes sense
		waitForFlushes(timeout);
		// update the request number, so replies to older requests are ignored
		m_ErrorHandler.m_Lock.lock();
		// Raising the request number before renumbering makes replies to any older request fail
		// the checks in flushOK, callbackOK, renumbered and getRenumberArray.
		++m_FlushRequest;
		m_ErrorHandler.m_Lock.unlock();
		// preallocate a large enough array and get new buffer
		realizeLabels(timeout);
		// make sure we've waited long enough
		assert m_FlushCount == 0;	
		// flush all setInserts of all elementSpaces
		for(ElementSpace es: m_ElementSpaces.values()) {
			es.flushSetInserts(m_FlushRequest, timeout);
		}
		waitForFlushes(timeout);
		// flush all buffered multidimensionals
		for(MultiDimAdmin admin: m_BufferStore) {
			admin.flushBuffers(m_FlushRequest, timeout);
		}
		waitForFlushes(timeout);
		// flush all the flib operations
		if(m_HasSetDeletes) {
			for(ElementSpace es: m_ElementSpaces.values()) {
				es.flushSetDeletes(m_FlushRequest, timeout);
			}
			// they're done
			m_HasSetDeletes = false;
			waitForFlushes(timeout);
		}
		// flushed everything, so update internals
		m_BufferSize = 0;
	}

	/**
	 * Flushes the set inserts, buffers and set deletes to free up buffer space.
	 */
	void flibAll() throws InternalException {
		// Same order as flushAllStore, but waiting with the session timeout. Without pending set
		// deletes the buffers are sent without waiting for their replies, and changed data is
		// fetched only when at least one set insert was sent.
		logger.debug("flibAll");

		try {
			// handle all messages, so renumbering still makes sense
			waitForFlushes();
			// update the request number, since we don't want any 
			// confusion between flib requests, number of calls is important
			m_ErrorHandler.m_Lock.lock();
			++m_FlushRequest;  
			m_ErrorHandler.m_Lock.unlock();

			// renumber all queues elements
			realizeLabels(null);
			// make sure we've waited long enough
			assert m_FlushCount == 0;
			// flush all setInserts of all elementSpaces
			int nSetInserts = 0; 
			for(ElementSpace es: m_ElementSpaces.values()) {
				nSetInserts += es.flushSetInserts(m_FlushRequest, null);
			}
			waitForFlushes();
			if(!m_HasSetDeletes) {
				if(nSetInserts > 0)
					getChangedData();
				// if there have been no setdeletes, it is sufficient to flush the 
				// buffers without waiting for them.
				logger.debug("flibAll: real flibs");
				for(MultiDimAdmin admin: m_BufferStore) {
					admin.flushBuffers(m_FlushRequest, null);
				}
				// flushed everything, so update internals
				m_BufferSize = 0;
				return;
			}
			// else there have been deletes. We must make sure that: 
			//	-	we first flush the buffers
			//	-	then wait for all flushes before doing the flibs
			//	-	we update the cache with changed data
			for(MultiDimAdmin admin: m_BufferStore) {
				admin.flushBuffers(m_FlushRequest, null);
			}
			waitForFlushes();
			// flush all the flib operations
			for(ElementSpace es: m_ElementSpaces.values()) {
				es.flushSetDeletes(m_FlushRequest, null);
			}
			// they're done
			m_HasSetDeletes = false;
			waitForFlushes();
			// flushed everything, so update internals
			m_BufferSize = 0;
			getChangedData();
		}
		// in case of flush errors, the waitForFlushes has returned after handling the error
		// so better not to handle any renumbering at all
		catch(FlushException ex) {
			handleFlushErrors();
		}
	}

	class changedDataReceiver implements RapiCallCatch {

		ArrayList<DataChange> m_ChangedData = new ArrayList<DataChange>();
		AtomicReference<String[]> m_ChangedES = new AtomicReference<String[]>(new String[0]);
	
		public void run(Status status) throws Exception {
			logger.info("wrapped.getChangedData()");
			m_Wrapped.getChanged(m_ChangedData, m_ChangedES, status);
		}
		public String getFuncName() {
			return "getChanged";
		}
	};

	void getChangedData() throws InternalException {
		changedDataReceiver cdr = new changedDataReceiver();
		m_ErrorHandler.safeCall(cdr);
		onDataChange(cdr.m_ChangedData);
		onElementSpaceChange(cdr.m_ChangedES.get());
	}

	//---------------------------------------------------------------------------------
	/**
	 * overloaded close method, needed for the vector storage
	 */
	void closeElement(Element elem) {
		m_ElementStore.remove(elem);
		elem.dtor();
	}

	/**
	 * Helper method for asynchronous flushes: waits until there is a place
	 * for another flush call.
	 */
	void increaseActiveFlushCount(Date timeout) throws FlushException {
		m_ErrorHandler.m_Lock.lock();
		Date until = timeout;
		if(timeout == null)
			until = new Date((new Date()).getTime() + m_Timeout);
		while(true) {
			// At most m_Config.m_MaxFlush flushes are outstanding; callers block here until a
			// reply through flushOK frees a slot. The lock is released before every return or
			// throw.
			if(m_FlushCount < m_Config.m_MaxFlush) {
				++m_FlushCount;
				m_ErrorHandler.m_Lock.unlock();
				return;
			}
			logger.trace("waitForFlushesInBackGround");
			// else wait for either the signals, or the elapse of the timer
			try {
				// On timeout the count drops to zero, the request number is raised so late replies
				// are ignored, every buffered array is told of the timeout, and all waiters are
				// woken before FlushException is thrown.
				if(m_ErrorHandler.m_Condition.awaitUntil(until) == false) {
					++m_FlushRequest;   // note that we should probably clean up the failing request a bit...
					m_FlushCount = 0;
					for(MultiDimAdmin data: m_BufferStore) data.handleTimeOut();
					m_ErrorHandler.m_Condition.signalAll();
					m_ErrorHandler.m_Lock.unlock();
					String msg = "Timeout while waiting for flushes to return."; 
					m_ErrorHandler.storeLocalError(IxvovexMessageCode.AM_Communication, msg);
					// no need for the lock 
					throw new FlushException();
				}
			}
			catch(InterruptedException e) {
				m_ErrorHandler.m_Lock.unlock();
				String msg = "unexpected intertupted exception: " + e.getMessage(); 
				m_ErrorHandler.storeLocalError(IxvovexMessageCode.AM_Internal, msg);
				// An interrupt also ends in FlushException, thrown after the loop.
				break;
			}
		}
		// we can only get here trough an exception
		throw new FlushException();
	}

	/**
	 * Called when one array's flush timed out: the other arrays are told, the slot count is reset
	 * and the request number raised. Only one waiter is signalled.
	 */
	void timeOutMultiDimFlush(MultiDimAdmin adminWithTimeOut) {
		m_ErrorHandler.m_Lock.lock();
		m_FlushCount = 0;
		++m_FlushRequest;
		for(MultiDimAdmin admin: m_BufferStore) {
			if(admin != adminWithTimeOut) admin.handleTimeOut();
		}
		m_ErrorHandler.m_Condition.signal();
		m_ErrorHandler.m_Lock.unlock();
	}

	// mapping to an elementspace
	ICore getCore () { return m_Core; }

	/**
	 * Mapping to the elementspace
	 */
	ElementSpace getCreateElementSpace(String szName) throws InternalException {
		// Element spaces are keyed by exact name in a plain HashMap, so case matters here, unlike
		// in m_RetrievedData.
		ElementSpace ret = m_ElementSpaces.get(szName);
		if(ret != null) {
			logger.trace("get already open elementSpace({})", szName);
			return ret;
		}
		// else: create a new one

		// we chose that an LabelElementSpace will automatically give its data to the IElementSpace
		// so we must first have a connection to the LabelESData
		LabelElementSpaceData lesd = new LabelElementSpaceData(this);
		// now construct the wrapper and associated callback
		LabelElementSpace es = new LabelElementSpace(lesd, this, szName);
		LabelElementSpaceCallBack cb = new LabelElementSpaceCallBack(lesd);
		// publish the callback
		es.setCallBack(cb);
		// The callback is activated on the core before getElementSpace passes it to the server.
		// The space enters the map only after that call succeeded; a failed call destroys it,
		// which deactivates the callback.
		m_Core.activate(cb);

		// complete our local mapping before calling anything!
		ElementSpaceRetriever esr = new ElementSpaceRetriever(szName, cb);
		try {
			m_ErrorHandler.safeCall(esr);
		} catch (InternalException ex) {
			es.dtor();
			throw ex;
		}

		es.init(esr.m_ElementSpace);
		m_ElementSpaces.put(szName, es);
		return es;
	}

	/**
	 * General method for buffering messages / flushes
	 */
	int[] getRenumberArray(int requestNr) {
		logger.trace("getRenumberArray");
		int[] ret = null;
		m_ErrorHandler.m_Lock.lock();
		// A reply from a request that was superseded, by a newer flush or a timeout, gets null
		// instead of the current mapping.
		if(requestNr == m_FlushRequest) {
			ret = m_TemporaryToNewElNrs; 
		}
		m_ErrorHandler.m_Lock.unlock();
		return ret;
	}
	
	// Mapping to the elementspace
	void renumbered(int requestNr, int nrhandled) {
		logger.trace("renumbered");
		m_ErrorHandler.m_Lock.lock();
		// if the request number matches, we're OK
		if(requestNr == m_FlushRequest) {
			// renumbering returns information that we thought of as implicit in the elementnumbers
			m_LasttemporaryElementNr += nrhandled;
			// Element spaces report how many temporaries they renumbered, which moves the counter
			// back toward zero. From -5, reports of 3 and 2 reach 0, and that releases
			// internalWaitForRealizeLabels. Only replies for the current request number count.
			assert m_LasttemporaryElementNr <= s_InitialtemporaryElementNr;
			m_ErrorHandler.m_Condition.signalAll();
		}
		m_ErrorHandler.m_Lock.unlock();
	}

	// mapping to the arrayDataHandler
	void returnBufferSize(int bytes) {
		// Buffer space is released as array data is sent and must not go below zero.
		logger.trace("returnBufferSize({})", bytes);
		assert m_BufferSize >= bytes;
		m_BufferSize -= bytes;
	}

	// mapping to the elementspacehandler
	void registerElement(Element elem) {
		m_ElementStore.add(elem);
	}
	
	// mapping to the elementspace
	int temporaryElementNr() { return --m_LasttemporaryElementNr; }

	/**
	 * Waits for all outstanding flushes, using the session timeout.
	 * @throws FlushException 
	 */
	void waitForFlushes() throws FlushException {
		Date until = new Date((new Date()).getTime() + m_Timeout);
		internalWaitForFlushes(until);
	}

	void waitForFlushes(Date until) throws FlushException {
		if(until == null)
			until = new Date((new Date()).getTime() + m_Timeout);
		internalWaitForFlushes(until);
	}

	void internalWaitForFlushes(Date until) throws FlushException {
		m_ErrorHandler.m_Lock.lock();
		while(m_FlushCount > 0) {
			try {
				logger.trace("wait for flushes until {}", until);
				// On timeout the count and request number change under the lock, while the data
				// objects are told after unlocking.
				if(m_ErrorHandler.m_Condition.awaitUntil(until) == false) {
					++m_FlushRequest;   // note that we should probably clean up the failing request a bit...
					m_FlushCount = 0;
					m_ErrorHandler.m_Lock.unlock();
					for(DataStatus ds: m_RetrievedData.values()) {
						ds.m_data.onFlushesTimeOut();
					}
					String msg = "Timeout while waiting for flushes to return."; 
					m_ErrorHandler.storeLocalError(IxvovexMessageCode.AM_Communication, msg);
					// no need for the lock 
					throw new FlushException();
				}
			}
			catch(InterruptedException ex) {
				m_ErrorHandler.m_Lock.unlock();
				m_ErrorHandler.storeLocalError(IxvovexMessageCode.AM_Internal, "unexpected intertupted exception: " + ex.getMessage());
				throw new FlushException();
			}
		}
		m_ErrorHandler.m_Lock.unlock();
		// Even when all replies arrived, a session error or a failed data reply stops the flush
		// with FlushException, so handleFlushErrors can report it.
		if(m_ErrorHandler.hasError() || !m_DataErrorList.isEmpty())
			throw new FlushException();
	}

	/**
	 * Handling of related data
	 * @throws InternalException 
	 */
	void onDataChange(List<DataChange> changedData) throws InternalException {
		logger.trace("onDataChange");
		// note that we can't have buffered data now
		m_ErrorHandler.m_Lock.lock();
		// Changes are being fetched, so nothing is pending and the dirty flag clears.
		m_DirtyData = false;
		m_ErrorHandler.m_Lock.unlock();
		for(int i=0; i < changedData.size(); ++i) {
			DataStatus ds = m_RetrievedData.get(changedData.get(i).DataName);
			if(ds != null) {
				assert ds.m_data != null;
				// Only data the user currently uses is reported by updateData(List).
				ds.m_changed = ds.m_data.usedByUser();
				ds.m_data.onChanged(changedData.get(i).DataVersion);
			}
			else {
				logger.warn("data '" + changedData.get(i).DataName + "' is no longer active, ignoring onDataChange");
			}
		}
	}

	void onElementSpaceChange(String[] changedElementspaces) throws InternalException {
		logger.trace("onElementSpaceChange");
		for(int i=0; i < changedElementspaces.length; ++i) {
			ElementSpace es = m_ElementSpaces.get(changedElementspaces[i]);
			if(es != null)
				es.onChanged();
			else {
				// error, since we can't have a change without ever having seen the elementspace
				m_ErrorHandler.localError(IxvovexMessageCode.AM_Internal, "Unknown elementspace " + changedElementspaces[i] + ".");
			}
		}
	}

	/**
	 * Constructor
	 * @param core the core to use
	 * @param server the IServer to spawn the ISession from
	 * @param sessionConfig the Local options for the session and other processing
	 * @param childProcess the IChildRemoteProcess used to control the childProcess 
	 */
	Session(ICore core, IServer server, IConfig sessionConfig, IChildProcess childProcess) {
		logger.trace("ctor");

		m_Core = core;
		m_Server = server;
		m_Config = (Config)sessionConfig.clone();
		m_ChildProcess = childProcess;
		// The config gives seconds and m_Timeout holds milliseconds, so 30 becomes 30000.
		m_Timeout = m_Config.m_Timeout * 1000;

		m_StoredUserCallBack = new DefaultCallBack();

		m_ErrorHandler = new ErrorHandler(this, "Session");
		IntegerElementSpace integers = new IntegerElementSpace(this); 
		// The Integers space and root set exist locally without any remote call; closeAllData
		// creates them again after clearing.
		m_ElementSpaces.put("Integers", integers);
		m_RetrievedData.put("Integers", new DataStatus(new IntegerRootSet(this, integers)));

		m_Core.activate(m_CallBack);
	}

	/**
	 * Constructor which uses a provided mockRemoting interface instead of a 
	 * remotely instantiated one.
	 */
	Session(IConfig sessionOptions, ICore core, com.ixvovex.rapi4jvm.generated.RAPI.ISession mockSession) {
		// m_Wrapped is supplied directly instead of through activate, and m_Server and
		// m_ChildProcess stay null, so close skips the child process.
		logger.trace("ctor");

		m_StoredUserCallBack = new DefaultCallBack();
		m_Core = core;
		m_Wrapped = mockSession;
		m_Config = (Config) sessionOptions.clone();
		m_Timeout = m_Config.m_Timeout * 1000;

		m_ErrorHandler = new ErrorHandler(this, "Session");
		// set up the integer elementspace
		IntegerElementSpace integers = new IntegerElementSpace(this); 
		m_ElementSpaces.put("Integers", integers);
		m_RetrievedData.put("Integers", new DataStatus(new IntegerRootSet(this, integers)));
		
		m_Core.activate(m_CallBack);
	}

	/**
	 * Informs us that a shutdown is expected. 
	 * This shut down should be done by the core, and the public interface should not appear in 
	 * the exposed interface.
	 */
	private void serverShutdown() {
		logger.info("serverShutdown");
	}

	//---------------------------------------------------------------------------------
	//
	//		Opening and closing the Ixvovex runtime
	//
	
	private class ProjectOpener implements RapiCallCatch {
		String m_ProjectName;					// name of the Ixvovex project to open
		SessionOptions m_Options;

		public ProjectOpener(String projectName) {
			m_Options = new SessionOptions(); 
			m_ProjectName = projectName;
			m_Options.IxvovexCommandline = m_Config.m_IxvovexCommandLine;
			m_Options.MaxTransmitSize = m_Config.m_MaxTransmitSize;
		}
		public void run(Status status) throws Exception {
			m_Wrapped.openProject(m_ProjectName, m_Options, status);
		}
		public String getFuncName() {
			return "openProject";
		}
	}

	/**
	 * Open an Ixvovex project, providing the pathname (including extension) of the Ixvovex project
	 *
	 */
	public void openProject(String projectName) {
		logger.info("openProject({})", projectName);
		try {
			if("".equals(projectName))
				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "No projectname provided!");
			m_ProjectName = projectName;
			ProjectOpener po = new ProjectOpener(projectName);
			m_ErrorHandler.safeCall(po);
		}
		catch(InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}

	@Override
	public void closeAllData() {
		logger.info("closeAllData");
		try {
			for(TupleImpl t: m_TupleStore)
				t.dtor();
			m_TupleStore.clear();
			for(Filter f: m_FilterStore)
				f.dtor();
			m_FilterStore.clear();
			for(Element e: m_ElementStore)
				e.dtor();
			m_ElementStore.clear();
			// Tuples, filters and elements are released first, and the flush then sends what is
			// buffered without fetching changed data.
			flushAll(false, -1);
			m_BufferStore.clear();
			for(DataStatus ds: m_RetrievedData.values()) {
				ds.m_data.dtor();
			}
			m_RetrievedData.clear();
			for(ElementSpace e: m_ElementSpaces.values())
				e.dtor();
			m_ElementSpaces.clear();
			IntegerElementSpace integers = new IntegerElementSpace(this); 
			m_ElementSpaces.put("Integers", integers);
			m_RetrievedData.put("Integers", new DataStatus(new IntegerRootSet(this, integers)));

			m_ErrorHandler.safeCall(new RapiCallCatch() {
				public void run(Status status) throws Exception {
					logger.info("wrapped.closeAllData()");
					m_Wrapped.closeAllData(status);
				}
				public String getFuncName() {
					return "closeAllData";
				}
			});
		}
		catch(InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}

	@Override
	public void close() {
		logger.info("close");

		InternalException justInCase = new InternalException();		// make sure erros in the closing routine don't cause a by-pass
		try {
			// A second close returns at once. Every later step collects its errors in justInCase,
			// so the remaining cleanup still runs and all messages are reported together at the
			// end.
			if(m_closeCalled) return;
			m_closeCalled = true;
			for(TupleImpl t: m_TupleStore)
				t.dtor();
			m_TupleStore.clear();
			for(Filter f: m_FilterStore)
				f.dtor();
			m_FilterStore.clear();
			for(Element e: m_ElementStore)
				e.dtor();
			m_ElementStore.clear();

			try {
				// Pending data is sent before the stores are released, using the session timeout.
				flushAllStore(null);
			}
			catch(FlushException fex) {
				handleFlushErrors();
			}
		}
		catch(InternalException ex) {
			justInCase.m_Messages.addAll(ex.m_Messages);
		}
		m_TupleStore = null;
		m_ElementStore = null;

		m_BufferStore.clear();
		m_BufferStore = null;

		for(Procedure p: m_RetrievedProcedures.values())
			p.dtor();
		m_RetrievedProcedures.clear();
		m_RetrievedProcedures = null;

		for(ElementSpace e: m_ElementSpaces.values())
			e.dtor();
		m_ElementSpaces.clear();
		m_ElementSpaces = null;

		try {
			for(DataStatus ds: m_RetrievedData.values()) {
				ds.m_data.dtor();
			}
			m_RetrievedData.clear();
			m_RetrievedData = null;
		}
		catch(InternalException ex) {
			justInCase.m_Messages.addAll(ex.m_Messages);
		}
		if(m_Wrapped != null)
			try {
				m_ErrorHandler.safeCall(new RapiCallCatch() {
					public void run(Status status) throws Exception {
						logger.info("wrapped.close()");
						m_Wrapped.close(status);
					}
					public String getFuncName() {
						return "close";
					}
				});
				// Cleared only after the remote close succeeded.
				m_Wrapped = null;
			}
			catch(InternalException ex) {
				justInCase.m_Messages.addAll(ex.m_Messages);
			}
		if(m_ChildProcess != null)
			try {
				m_ErrorHandler.safeCall(new RapiCallCatch() {
					public void run(Status status) throws Exception {
						m_ChildProcess.close();
					}
					public String getFuncName() {
						return "ChildProcess close";
					}
				});
				m_ChildProcess = null;
			}
			catch(InternalException ex) {
				justInCase.m_Messages.addAll(ex.m_Messages);
			}

		m_CallBack.deactivate();
		m_CallBack = null;
		m_Core.shutdown();
		m_Core = null;

		if(!justInCase.m_Messages.isEmpty())
			m_ErrorHandler.handleException(justInCase);
	}
	
	//---------------------------------------------------------------------------------
	//
	//		Helper methods
	//
	
	// helper method for ArrayDataHandler, marks that a scalar has been changed
	void setScalarDirty(String scalarName) {
		// mark in m_BaseData that it is changed
		m_RetrievedData.get(scalarName).m_changed = true;
		// make sure we get new data on the next update
		m_DirtyData = true;
	}

	/**
	 * Makes the next flushAll fetch changed data even when nothing is buffered.
	 */
	void setDirty() {
		m_DirtyData = true;
	}
	
	// close the data, both in the internal administration and on the ixvovex side
	void closeData(BaseData data) throws InternalException {
		// Removed from the map before dtor, so the entry is gone even if dtor throws.
		m_RetrievedData.remove(data.m_Name);
		data.dtor();		// note: this may throw an exception
	}
	
	// mapping from Data
	void registerTuple(TupleImpl tup) {
		m_TupleStore.add(tup);
	}

	// mapping from Data
	void closeTuple(TupleImpl tup) {
		m_TupleStore.remove(tup);
		tup.dtor();
	}

	// mapping from Data
	void registerFilter(Filter filter) {
		m_FilterStore.add(filter);
	}

	// mapping from Data
	void closeFilter(Filter filter) {
		m_FilterStore.remove(filter);
		filter.dtor();
	}

	void registerBuffering(MultiDimAdmin admin) {
		m_BufferStore.add(admin);
	}
	
	// mapping from Errorhandler
	void errorHandled(ErrorHandler error) {
		m_DataErrorList.remove(error);
	}
	
	@Override
	public String toString() { return m_ProjectName; }
	
	//---------------------------------------------------------------------------------
	//
	//  Helper code for return codes from Ixvovex
	//

	boolean callbackOK(int requestNr, Status status) {
		// Unlike flushOK this leaves m_FlushCount alone. Returns false for a stale request or a
		// failed status.
		boolean valid = false;
		m_ErrorHandler.m_Lock.lock();
		if(requestNr == m_FlushRequest) {
			valid = m_ErrorHandler.setStatus_nolock(status);
		}
		m_ErrorHandler.m_Lock.unlock();
		return valid;
	}

	//---------------------------------------------------------------------------------
	/**
	 * General method for buffering messages / flushes: assumes we don't care about the return of the call
	 */
	void flushOK(int requestNr, Status status) {
		// Stale request numbers are dropped entirely and leave m_FlushCount untouched. A current
		// one frees a flush slot and wakes one waiter.
		m_ErrorHandler.m_Lock.lock();
		if(requestNr == m_FlushRequest) {
			m_ErrorHandler.setStatus_nolock(status);
			--m_FlushCount;
			m_ErrorHandler.m_Condition.signal();
		}
		m_ErrorHandler.m_Lock.unlock();
	}

	/**
	 * General callback that calls back on the session!
	 */
	boolean flushOK(int requestNr, Status status, ErrorHandler errorHandler) {
		// Returns whether the reply belonged to the current request.
		m_ErrorHandler.m_Lock.lock();
		boolean requestNrValid = requestNr == m_FlushRequest; 
		if(requestNrValid) {
			// A failed status keeps that data handler in m_DataErrorList until handleFlushErrors
			// or errorHandled removes it.
			if(!errorHandler.setStatus_nolock(status)) {
				m_DataErrorList.add(errorHandler);
			}
			--m_FlushCount;				// got a reply, so free up room in m_FlushCount
			m_ErrorHandler.m_Condition.signal();
		}
		m_ErrorHandler.m_Lock.unlock();
		return requestNrValid;
	}
	
	/**
	 * The reply body is ignored; only whether execute returns matters.
	 */
	class heartbeat_Result extends BaseCompletionHandler {
		@Override
		public void complete(IPacketExtractor pe) {
		}

	}
	
	boolean isRemoteAlive() {
		try
		{
			int nMsInvokeTimeout = m_Core.getConfig().getHeartbeatInvokeTimeout();
			// Any exception, including from this cast or from the heartbeat request, makes the
			// result false.
			SessionStub stub = (SessionStub)m_Wrapped;
			if(null == stub)
			{
				if(null != m_Wrapped)
					return true;
				else
					return false;
			}			
			
			IRemoteObject remoteObject = stub.getRemoteObject();
			heartbeat_Result result = new heartbeat_Result();
			IRemoteRequest rr = remoteObject.createRequest(SessionIds.Method.Info.heartbeat, result, nMsInvokeTimeout);
			rr.execute();
			return true;
		}
		catch(Exception ex)
		{
			logger.error("isRemoteAlive", ex);
		}
		return false;
	}	
	
	/**
	 * Drops both references without closing them, so a later close skips both remote calls.
	 */
	void throwAwaySession() {
		m_Wrapped = null;
		m_ChildProcess = null;
	}
}
