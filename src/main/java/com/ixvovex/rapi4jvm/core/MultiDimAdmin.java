/*
 * Wraps one multidimensional data object from the generated RAPI layer and serves the
 * IMultiDimData interface over it. init asks the wrapped object for its dimension, root and domain
 * sets, and read-only flag, then builds an unfiltered main view whose class depends on the value
 * type. openView builds further filtered views, and most reads and writes on the interface are
 * passed to m_Main. Writes are coordinated through two fields: at most one current writer holds
 * buffered, unsent changes, and at most one current flusher has a flush in flight. Before another
 * writer, a read or a bulk set goes ahead, pending writes are flushed and the in-flight flush is
 * awaited.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.DataType;
import com.ixvovex.aimmssdk.IDataView;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.IFilter;
import com.ixvovex.aimmssdk.IIterator;
import com.ixvovex.aimmssdk.IMultiDimData;
import com.ixvovex.aimmssdk.ISetData;
import com.ixvovex.aimmssdk.ITuple;
import com.ixvovex.aimmssdk.Tuple;
import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.rapi4jvm.generated.RAPI.DataInfo;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MultiDimAdmin extends BaseData implements IMultiDimData {

	private static Logger logger = LoggerFactory.getLogger(MultiDimAdmin.class);

	/**
	 * Filtered views opened through openView; the main view is held separately in m_Main, and both
	 * are closed or destroyed together with this object.
	 */
	ArrayList<BaseView> m_Views = new ArrayList<>();
	/**
	 * The view whose buffer holds unsent writes; null means there is nothing buffered to flush.
	 */
	MultiDimView m_CurrentWriter = null;
	/**
	 * Callback of a flush that may still be in progress; while it is non-null,
	 * waitforFlusherToFinish blocks before the next flush or read.
	 */
	DataCallBack m_CurrentFlusher = null;
	/**
	 * Stays null until init gets far enough to build it, which is why dtor and internalClose test
	 * it for null.
	 */
	MultiDimView m_Main;

	ValueType m_ValueType;
	/**
	 * Indexed by dimension, from 0 to m_Dimension - 1, and filled in init.
	 */
	BaseSet m_IndexDomains[];
	int m_Dimension;
	SharedMultiDim m_Shared;
	ElementSpace[] m_ElementSpaces;

	/**
	 * The session is told when the first buffer is registered, and told to stop buffering on close
	 * if any buffers remain.
	 */
	HashSet<BufferBase> m_BufferStore = new HashSet<>();

	public MultiDimAdmin(IData wrapped, Session session, String name, ValueType vt) {
		super(wrapped, session, name);
		m_Shared = new SharedMultiDim(this, m_Name);
		// The shared object also serves as this data's error handler, so callbacks and views
		// report their errors through the same instance.
		m_ErrorHandler = m_Shared;
		m_ValueType = vt;

	}

	/**
	 * Marks the view's callback as in flight and records one more flush on the shared state.
	 */
	void setCurrentFlusher(MultiDimView view) {
		m_CurrentFlusher = view.m_DataCallBack;
		m_Shared.addFlush();
		logger.trace("{}: Changed Currentflusher", m_Name);
	}

	/**
	 * The callback is activated in the constructor, before run, so it is ready when initData
	 * receives it; init deactivates it if initialisation fails.
	 */
	class initializer implements RapiCallCatch {
		DataInfo m_info;
		DataCallBack m_DataCallBack;

		initializer() {
			m_DataCallBack = new DataCallBack(m_Shared);
			m_Session.getCore().activate(m_DataCallBack);

		}

		@Override
		public void run(Status status) throws Exception {
			logger.info("{}: wrapped.initData()", m_Name);
			// The returned info is read by init once safeCall returns.
			m_info = m_Wrapped.initData(m_DataCallBack, status);

		}

		@Override
		public String getFuncName() {
			return "initData";
		}

	}

	@Override
	void dtor() throws InternalException {
		// Opened views are destroyed before the main view and before the base class.
		for (BaseView view : m_Views)
			view.dtor(); //// just in case.
		if (m_Main != null)
			m_Main.dtor();
		super.dtor();
	}

	@Override
	void init() throws InternalException {
		logger.trace("{}: init", m_Name);
		initializer init = new initializer();

		try {
			// safeCall runs initializer.run; if it throws InternalException, the catch below
			// deactivates the callback, closes this object and rethrows.
			m_Session.m_ErrorHandler.safeCall(init);
			m_Dimension = init.m_info.Dimension;

			m_ElementSpaces = new ElementSpace[m_Dimension];
			m_IndexDomains = new BaseSet[m_Dimension];

			for (int i = 0; i < m_Dimension; i++)
			{
				// One element space per root set and one index domain per domain set, both looked
				// up through the session by the names in the info.
				m_ElementSpaces[i] = m_Session.getCreateElementSpace( init.m_info.RootSets[i]);
				m_IndexDomains[i] = m_Session.internalGetSet( init.m_info.DomainSets[i]);
			}

			m_ReadOnly = init.m_info.ReadOnly;

			// For element values, the range set decides the view class: an integer element space
			// gives IntElementDataView, any other gives StringElementDataView.
			switch (m_ValueType) {
			case vtDouble:

				m_Main = new DoubleDataView(m_Wrapped, this, null, init.m_DataCallBack, m_Dimension);

				break;
			case vtInteger:

				m_Main = new IntDataView(m_Wrapped, this, null, init.m_DataCallBack, m_Dimension);
				break;
			case vtElement:
			{
				BaseSet range = initRange();
				if (range.getElementSpace().isInteger()) {

					m_Main = new IntElementDataView(m_Wrapped, this, null, init.m_DataCallBack, m_Dimension, range);
				} else {

					m_Main = new StringElementDataView(m_Wrapped, this, null, init.m_DataCallBack, m_Dimension, range);
				}

				// The range handle from initRange is closed once the element view has been built
				// with it.
				range.internalClose();
				break;
			}
			case vtString:

				m_Main = new StringDataView(m_Wrapped, this, null, init.m_DataCallBack, m_Dimension);
				break;
			}

			// The main view is given the same array objects as this object, not copies.
			m_Main.m_Dimension = m_Dimension;
			m_Main.m_IndexDomains = m_IndexDomains;
			m_Main.m_ElementSpaces = m_ElementSpaces;

		} catch (InternalException ex) {
			m_Session.getCore().deactivate(init.m_DataCallBack);
			internalClose();
			throw ex;
		}
	}

	/**
	 * Fetches the name of the range set of an element-valued data object.
	 */
	class RangeGetter implements RapiCallCatch {

		String m_RangeName;

		@Override
		public void run(Status status) throws Exception {
			logger.debug("{}: wrapped.getRange()", m_Name);
			m_RangeName = m_Wrapped.getRange(status);

		}

		@Override
		public String getFuncName() {
			return "getRange";
		}

	}

	/**
	 * Resolves the range name to a set through the session; called only on the vtElement path of
	 * init.
	 */
	BaseSet initRange() throws InternalException {
		RangeGetter rg = new RangeGetter();

		m_Session.m_ErrorHandler.safeCall(rg);

		return m_Session.internalGetSet(rg.m_RangeName);
	}

	@Override
	void onChanged(int dataversion) {
		for (BaseView view : m_Views) {
			view.onChanged(dataversion);
		}
		m_Main.onChanged(dataversion);
	}

	/**
	 * When a different view starts writing, the previous writer's buffer is flushed first. On the
	 * first write m_CurrentWriter is null, so flushWriter returns at once.
	 */
	void prepareForWrite(MultiDimView writer) throws InternalException {
		assert (writer != null);
		if (!writer.equals(m_CurrentWriter)) {
			flushWriter();
			m_CurrentWriter = writer;
		}
	}

	/**
	 * Pending writes of another view are flushed; pending writes of this same view are discarded
	 * rather than sent. In both cases the in-flight flush is awaited, and then this view's
	 * callback becomes the current flusher.
	 */
	void prepareForSetValues(MultiDimView view) throws InternalException {
		if ((m_CurrentWriter != null) && (m_CurrentWriter.m_Buffer != null)
				&& (m_CurrentWriter.m_Buffer.getCard() > 0)) {
			if (view != m_CurrentWriter)

				flushWriter();
			else {
				view.m_Buffer.clear();
				m_CurrentWriter = null;
			}

		}
		waitforFlusherToFinish();
		m_CurrentFlusher = view.m_DataCallBack;

	}

	/**
	 * Pending writes are sent and their flush awaited, so a following read sees them.
	 */
	void prepareForRead() throws InternalException {

		flushWriter();
		waitforFlusherToFinish();

	}

	/**
	 * The flusher is told about the timeout and then cleared, so later waits do not block on it.
	 */
	void handleTimeOut() {
		m_Shared.handleTimeOut();
		if (m_CurrentFlusher != null) {
			m_CurrentFlusher.onTimeOut();
			m_CurrentFlusher = null;
		}
	}

	void flushDomainWriter(FullDomainWriter writer) throws InternalException {
		// Pending shared errors are reported before the flush starts.
		if (m_Shared.hasError()) { // Session does not know there is an error so we tell him.
			m_Shared.handleMessages();
		}
		try {
			// A FlushException from the session here is handled by the session itself, and the
			// domain writer is still flushed afterwards.
			m_Session.increaseActiveFlushCount(null);
		} catch (Session.FlushException ex) {
			m_Session.handleFlushErrors();
		}
		m_Shared.addFlush();
		writer.flush();
	}

	@Override
	public void internalClose() throws InternalException {

		// Close order: send pending writes, stop session buffering, close views and the main view,
		// close the RAPI data, then deregister from the session.
		flushWriter();
		if (!m_BufferStore.isEmpty()) {
			m_Session.stopBuffering(this);
		}

		for (BaseView view : m_Views) {
			view.internalClose();
		}
		if (m_Main != null)
			m_Main.internalClose();
		m_Shared.closeRapiData(m_Wrapped);
		m_Wrapped = null;
		m_Session.closeData(this);

	}

	void addView(BaseView view) {
		m_Views.add(view);
	}

	void removeView(BaseView view) throws InternalException {

		// The current writer is cleared when it is the removed view, so a later flushWriter does
		// not use a destroyed view.
		m_Views.remove(view);
		if (view == m_CurrentWriter)
			m_CurrentWriter = null;

		view.dtor();

	}

	void removeBuffer(BufferBase buf) {
		m_BufferStore.remove(buf);
	}

	void removeBuffers() {
		// Each buffer is destroyed, the store emptied and the current writer reset.
		for (BufferBase buf : m_BufferStore)
			buf.dtor();
		m_BufferStore.clear();
		m_CurrentWriter = null;
	}

	/**
	 * Each buffer is given the mapping from temporary element numbers to their new numbers.
	 */
	void renumberbuffers(int[] temporaryToNewElNrs) {
		for (BufferBase buf : m_BufferStore)
			buf.renumber(temporaryToNewElNrs);

	}

	/**
	 * Driven by the session: it returns early if there is no writer or its buffer is empty. Unlike
	 * flushWriter, it neither checks for inserts nor waits for the flusher, and a FlushException
	 * goes to the caller.
	 */
	void flushBuffers(int flushRequest, Date timeout) throws Session.FlushException {
		if ((m_CurrentWriter == null) || (m_CurrentWriter.m_Buffer.getCard() == 0))
			return;
		onChanged();
		m_CurrentWriter.doFlib(flushRequest, timeout);

	}

	void prepareForSyncWrite() throws InternalException {

		// The writer is cleared after its flush, so the next write registers a new one.
		flushWriter();
		m_CurrentWriter = null;
		waitforFlusherToFinish();

	}

	void waitforFlusherToFinish() throws InternalException {
		if (m_CurrentFlusher != null) {
			// Blocks on the shared state for up to the session timeout, then forgets the flusher.
			m_Shared.waitForData(m_Session.getTimeout(), "flusher to finish flushing");
			logger.trace("{}: Currentflusher now null", m_Name);
			m_CurrentFlusher = null;
		}
	}

	void registerBuffer(BufferBase buf) {
		// The session is told only when the first buffer arrives.
		if (m_BufferStore.isEmpty()) {
			m_Session.registerBuffering(this);
		}
		m_BufferStore.add(buf);
	}

	@Override
	void onFlushesTimeOut() {
		m_Shared.handleTimeOut();
	}

	void flushWriter() throws InternalException {
		// When any dimension's element space has pending inserts, the session flushes everything
		// through flibAll and nothing is flushed locally. For example, with two dimensions where
		// only the second space has inserts, the loop reaches e = 1, calls flibAll and returns.
		if ((m_CurrentWriter == null) || (m_CurrentWriter.m_Buffer.getCard() == 0))
			return;
		for (int e = 0; e < m_Dimension; e++) {
			if (m_ElementSpaces[e].hasInsert()) {
				m_Session.flibAll();
				return;
			}
		}

		// Otherwise, wait for the earlier flush, then flush with the session's current request
		// number and no timeout.
		this.waitforFlusherToFinish();
		onChanged();
		try {
			m_CurrentWriter.doFlib(m_Session.getCurrentRequestNr(), null);
		} catch (Session.FlushException ex) {
			m_Session.handleFlushErrors();
		}
	}

	/**
	 * Opens a RAPI view for a filter. A callback is created and activated only when the view has
	 * at least one free dimension, so scalar views get a null callback.
	 */
	class viewgetter implements RapiCallCatch {
		com.ixvovex.rapi4jvm.generated.RAPI.Filter rapifilter;
		IData wrappedView;
		DataCallBack cb = null;
		int dimension;

		public viewgetter() {
			rapifilter = new com.ixvovex.rapi4jvm.generated.RAPI.Filter();
		}

		public viewgetter(com.ixvovex.rapi4jvm.generated.RAPI.Filter rf) {
			rapifilter = rf;
		}

		@Override
		public void run(Status status) throws Exception {

			if (dimension > 0) {
				cb = new DataCallBack(m_Shared);

				m_Session.getCore().activate(cb);
			}

			wrappedView = m_Wrapped.openDataView(rapifilter, cb, status);

		}

		@Override
		public String getFuncName() {

			return "openview";
		}

	}

	@Override
	public IDataView openView(IFilter ifilter) {
		logger.info("{}: openview()", m_Name);
		Filter filter = (Filter) ifilter;
		viewgetter vg = new viewgetter();

		try {
			// createRapiFilter fills the RAPI filter and returns the dimension of the filtered
			// view; 0 means a scalar view.
			vg.dimension = filter.createRapiFilter(m_IndexDomains, vg.rapifilter);
			BaseView newview = null;
			m_ErrorHandler.safeCall(vg);
			if (vg.dimension > 0) {
				switch (m_ValueType) {
				case vtDouble:
					newview = new DoubleDataView(vg.wrappedView, this, filter, vg.cb, vg.dimension);
					break;
				case vtInteger:
					newview = new IntDataView(vg.wrappedView, this, filter, vg.cb, vg.dimension);

					break;
				case vtElement:
				{
					// Element views reuse the range held by the main view, which for vtElement was
					// built as an ElementDataView.
					BaseSet range = ((ElementDataView) m_Main).m_Range;
					if (range.getElementSpace().isInteger()) {
						newview = new IntElementDataView(vg.wrappedView, this, filter, vg.cb, vg.dimension, range);
					} else {
						newview = new StringElementDataView(vg.wrappedView, this, filter, vg.cb, vg.dimension, range);
					}
					break;
				}
				case vtString:

					newview = new StringDataView(vg.wrappedView, this, filter, vg.cb, vg.dimension);

					break;
				}

			} else {
				switch (m_ValueType) {
				case vtDouble:
					newview = new DoubleScalarDataView(vg.wrappedView, this, filter);
					break;
				case vtInteger:
					newview = new IntScalarDataView(vg.wrappedView, this, filter);
					break;
				case vtElement:
				{
					BaseSet range = ((ElementDataView) m_Main).m_Range;
					if (range.getElementSpace().isInteger()) {
						newview = new IntElementScalarDataView(vg.wrappedView, this, filter);
					} else {
						newview = new StringElementScalarDataView(vg.wrappedView, this, filter);
					}
					break;
				}
				case vtString:
					newview = new StringScalarDataView(vg.wrappedView, this, filter);
					break;

				}
				((BaseScalarDataView) newview).initValueAndDefault();

			}

			addView(newview);

			return newview;
		} catch (InternalException ex) {
			// A callback exists only for views with dimension above 0, so only those deactivate
			// it.
			if (vg.dimension > 0)
				vg.cb.deactivate();
			// The error is reported through the handler and null returned instead of a view.
			m_ErrorHandler.handleException(ex);
			return null;
		}

	}

	@Override
	public IFilter createFilter() {
		return new Filter(m_IndexDomains);
	}

	/**
	 * Opens a scalar view for a ready RAPI filter. The getter's dimension stays at its default of
	 * 0, so no callback is created; the new view and the main view are paired in a
	 * ScalarViewIterator.
	 */
	ScalarViewIterator createScalarIterator(Filter filter, com.ixvovex.rapi4jvm.generated.RAPI.Filter rapifilter)
			throws InternalException {
		viewgetter vg = new viewgetter(rapifilter);
		m_ErrorHandler.safeCall(vg);
		BaseScalarDataView newview = null;
		switch (m_ValueType) {
		case vtDouble:
			newview = new DoubleScalarDataView(vg.wrappedView, this, filter);
			break;
		case vtInteger:
			newview = new IntScalarDataView(vg.wrappedView, this, filter);
			break;
		case vtElement:
		{
			BaseSet range = ((ElementDataView) m_Main).m_Range;
			if (range.getElementSpace().isInteger()) {
				newview = new IntElementScalarDataView(vg.wrappedView, this, filter);
			} else {
				newview = new StringElementScalarDataView(vg.wrappedView, this, filter);
			}
			break;
		}
		case vtString:
			newview = new StringScalarDataView(vg.wrappedView, this, filter);
			break;
		}
		return new ScalarViewIterator(m_Main, newview);
	}

	@Override
	public ISetData getIndexDomain(int dimension) {
		logger.trace("{}: getIndexDomain({})", m_Name, dimension);
		try {
			// Valid dimensions run from 0 to m_Dimension - 1; with three dimensions, 0, 1 and 2
			// are accepted and 3 is refused.
			if ((dimension < 0) || (dimension >= m_Dimension)) {

				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Not a correct dimension.");
				return null;
			}
			return m_IndexDomains[dimension];
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
		return null;
	}

	@Override
	public IIterator createIterator(IFilter filter, int tuplesAhead) {
		logger.info("{}: createIterator with filter({})", m_Name, tuplesAhead);
		// Zero or a negative value is reported as invalid use and gives null.
		if (tuplesAhead > 0) {
			return m_Main.createIter(tuplesAhead, (Filter) filter);
		}
		m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "TuplesAhead must be a positive number.");
		return null;

	}

	@Override
	public IIterator createIterator(IFilter filter) {
		logger.info("{}: createIterator with filter()", m_Name);
		// Without an explicit count, 100 tuples are read ahead.
		return m_Main.createIter(100, (Filter) filter);
	}

	@Override
	public DataType getType() {
		return DataType.tMultiDimensional;
	}

	@Override
	public ValueType getValueType() {
		return m_ValueType;
	}

	@Override
	public int getDimension() {
		return m_Dimension;
	}

	@Override
	public int getCardinality() {
		return m_Main.getCardinality();
	}

	@Override
	public void empty() {
		try {
			// Order: refuse if read-only, drop the writer, clear and destroy buffers, await the
			// flusher, empty the RAPI data, fetch changed data, then mark views empty and zero
			// both cardinalities.
			errorIfReadOnly();
			m_CurrentWriter = null;
			for (BufferBase buf : m_BufferStore)
				buf.clear();
			removeBuffers();
			waitforFlusherToFinish();
			EmptyCall ec = new EmptyCall();
			m_ErrorHandler.safeCall(ec);
			m_Session.getChangedData();
			for (BaseView view : m_Views)
				view.frontendSetEmpty();
			m_Main.m_Card = 0;
			m_Card = 0;
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}

	}

	@Override
	public double getDouble(ITuple tuple) {
		return m_Main.getDouble(tuple);
	}

	@Override
	public double getDouble(Tuple tuple) {
		return m_Main.getDouble(tuple);
	}

	@Override
	public int getInt(ITuple tuple) {
		return m_Main.getInt(tuple);
	}

	@Override
	public int getInt(Tuple tuple) {
		return m_Main.getInt(tuple);
	}

	@Override
	public IElement getElement(ITuple tuple) {
		return m_Main.getElement(tuple);
	}

	@Override
	public IElement getElement(Tuple tuple) {
		return m_Main.getElement(tuple);
	}

	@Override
	public String getString(ITuple tuple) {
		return m_Main.getString(tuple);
	}

	@Override
	public String getString(Tuple tuple) {
		return m_Main.getString(tuple);
	}

	@Override
	public IIterator createIterator(int tuplesAhead) {

		return m_Main.createIterator(tuplesAhead);
	}

	@Override
	public IIterator createIterator() {

		return m_Main.createIterator();
	}

	@Override
	public ITuple createTuple() {

		return m_Main.createTuple();
	}

	@Override
	public IElement createElementValue() {

		return m_Main.createElementValue();
	}

	@Override
	public void setValue(ITuple pos, double value) {
		m_Main.setValue(pos, value);

	}

	@Override
	public void setValue(Tuple pos, double value) {
		m_Main.setValue(pos, value);

	}

	@Override
	public void setValue(ITuple pos, int value) {
		m_Main.setValue(pos, value);

	}

	@Override
	public void setValue(Tuple pos, int value) {
		m_Main.setValue(pos, value);

	}

	@Override
	public void setValue(ITuple pos, IElement value) {
		m_Main.setValue(pos, value);

	}

	@Override
	public void setValue(Tuple pos, IElement value) {
		m_Main.setValue(pos, value);

	}

	@Override
	public void setValue(ITuple pos, String value) {
		m_Main.setValue(pos, value);

	}

	@Override
	public void setValue(Tuple pos, String value) {
		m_Main.setValue(pos, value);

	}

	@Override
	public boolean tupleCompatible(ITuple tuple) {

		return m_Main.tupleCompatible(tuple);
	}

	@Override
	public boolean tupleValid(ITuple tuple) {

		return m_Main.tupleValid(tuple);
	}

	@Override
	public void insert(Tuple pos, double value) {
		m_Main.insert(pos, value);

	}

	@Override
	public void insert(Tuple pos, int value, boolean insertIntoRange) {
		m_Main.insert(pos, value, insertIntoRange);

	}

	@Override
	public void insert(Tuple pos, int value) {
		m_Main.insert(pos, value);

	}

	@Override
	public void insert(Tuple pos, IElement value) {
		m_Main.insert(pos, value);

	}

	@Override
	public void insert(Tuple pos, String value, boolean insertIntoRange) {
		m_Main.insert(pos, value, insertIntoRange);

	}

	@Override
	public void insert(Tuple pos, String value) {
		m_Main.insert(pos, value);

	}

	@Override
	public boolean flush() {

		return m_Main.flush();
	}

	@Override
	public void sync() {
		logger.trace("{}: sync({})", m_Name);
		try {
			// Sync sends pending writes and waits for their flush.
			prepareForRead();
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}

	}

	@Override
	public void setValues(double... values) {

		// Bulk setters pass straight to the main view, which is expected to go through
		// prepareForSetValues.
		m_Main.setValues(values);

	}

	@Override
	public void setValues(int... values) {

		m_Main.setValues(values);

	}

	@Override
	public void setValues(String... values) {

		m_Main.setValues(values);

	}

	@Override
	public void setValuesCMO(double... values) {

		m_Main.setValuesCMO(values);

	}

	@Override
	public void setValuesCMO(int... values) {

		m_Main.setValuesCMO(values);

	}

	@Override
	public void setValuesCMO(String... values) {

		m_Main.setValuesCMO(values);

	}

}
