package com.ixvovex.rapi4jvm.core;

import bak.pcj.map.IntKeyBooleanMapIterator;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.ISetData;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LabelSubSet extends BaseLabelSet {
	private static Logger logger = LoggerFactory.getLogger(LabelSubSet.class);
	private boolean	m_ElementsRetrieved = false;

	LabelSubSet(IData wrappedData, Session session, String szName) {
		super(wrappedData, session, szName);
		logger.trace("{}: ctor", m_Name);
	}

	@Override
	void	dtor() throws InternalException {
		logger.trace("{}: dtor", m_Name);
		// The callback is deactivated before the reference is dropped. This requires that init()
		// has created it.
		m_SetCallBack.deactivate();
		m_SetCallBack = null;
	}

	@Override
	void	init() throws InternalException {
		m_SetCallBack = new SubSetCallBack(m_Shared);
		m_Session.getCore().activate(m_SetCallBack);
		try {
			// parent
			BaseSet.initSetDataGetter	dataGetter = new initSetDataGetter();
			m_Session.m_ErrorHandler.safeCall(dataGetter);
			if (dataGetter.m_Info.ParentSet.isEmpty()) {
				m_Session.m_ErrorHandler.localError(IxvovexMessageCode.AM_Internal, "Was not able to determine the parent set for subset " + m_Name + ".");
			}
			ISetData	parentSet = (ISetData) m_Session.internalGetSet(dataGetter.m_Info.ParentSet);
			m_Parent = (BaseLabelSet) parentSet;
			m_ElementSpace = m_Parent.getElementSpace();
			m_ElementSpace.registerSet(this);
			m_Parent.registerChildSet(this);

			// also acquire read-only here. Can only be done after computing the parent.
			m_ReadOnly = dataGetter.m_Info.ReadOnly;
		} catch (InternalException ex) {
			// On failure the partly built set is closed before the exception propagates, even
			// after it was registered with the element space and the parent.
			internalClose();
			throw ex;
		}
	}

	@Override
	public	BaseSetIterator	internalCreateIterator() throws InternalException {
		logger.info("{}: createIterator()", m_Name);
		// Pending deletes or inserts are flushed first so that the iterator's element list
		// includes them.
		if (m_ElementSpace.hasDelete() || !m_TempInserts.isEmpty() || !m_RealInserts.isEmpty()) {
			m_Session.flushAll(true, -1); // need to ensure flush here
		}
		getElements();
		LabelSubSetIterator	ret = new LabelSubSetIterator(m_Elements, this, new ErrorHandler(m_Session, m_Name));
		m_Iterators.add(ret);
		return ret;
	}

	@Override
	public	IElement	createElement() {
		logger.trace("{}: createElement()", m_Name);
		// keep symmetry with other IData objects
		// for now returns unsorted
		return new Element(this, false);
	}
	
	@Override
	boolean	inSet(int elnr) throws InternalException {
		logger.trace("{}: inSet()", m_Name);
		// flushes if needed
		m_ElementSpace.checkFlushNeeded();
		// ensure elements
		getElements();
		if (elnr < 0) {
			// Negative element numbers are temporary, so they can only be found in m_TempInserts.
			return m_TempInserts.containsKey(elnr);
		}
		if (m_Elements.contains(elnr)) {
			return true;
		}
		return m_RealInserts.containsKey(elnr);
	}
	
	@Override
	boolean	checkInSetForWrite(int elnr) throws InternalException {
		if (elnr < 0) {
			return m_TempInserts.containsKey(elnr);
		}
		// insert always allowed for ordinary subsets
		// ensure elements
		getElements();
		if (m_Elements.contains(elnr)) {
			return true;
		}
		return m_RealInserts.containsKey(elnr);
	}

	@Override
	void	addRealElement() throws InternalException {
		assert(m_MyDeleteElements.isEmpty());
		reserveReal();
		m_RealInserts.put(getStoredElement(), true);
		parent().addRealChildElement();
	}
	
	@Override
	void	addTempElement() throws InternalException {
		assert(m_MyDeleteElements.isEmpty());
		// When reserveTemp() succeeds, the stored element is positive and is recorded as a real
		// insert instead.
		if (reserveTemp()) {
			assert(getStoredElement() > 0);
			addRealElement();
		} else {
			m_TempInserts.put(getStoredElement(), true);
			parent().addTempChildElement();
		}
	}

	@Override
	void	addNewElement() throws InternalException {
		if (reserveTemp()) {
			// if i am here, insert is allowed, so all must hold
			assert(getStoredElement() > 0);
			addRealElement(); // will work
		} else {
			m_TempInserts.put(getStoredElement(), true);
			parent().addNewChildElement();
		}
	}

	@Override
	void	addNewChildElement() throws InternalException {
		if (! reserveTemp()) {
			// if i am here, insert is allowed, so all must hold
			m_TempInserts.put(getStoredElement(), false);
			parent().addNewChildElement();
		}
	}

	@Override
	void	addRealChildElement() throws InternalException {
		final int	elnr = getStoredElement();
		assert(m_MyDeleteElements.isEmpty()); // i cannot delete therefore parent cannot insert.
		assert(elnr > 0);

		// parent is allowed to put element in this real for me as child.
		// if its not there, i need to insert it
		// that might fail but that's ok, message to user point of violation will be there
		// this can also mean that it is there, so no double work
		// ensure elements
		getElements();
		// The element is already present, so nothing is recorded and the parent is not told again.
		if (m_Elements.contains(elnr)) {
			return;
		}
		if (! reserveReal()) {
			// Inserts passed up from a child are recorded with false. The set's own inserts are
			// recorded with true.
			m_RealInserts.put(elnr, false);
			parent().addRealChildElement();
		}
	}

	@Override
	void	addTempChildElement() throws InternalException {
		assert(m_MyDeleteElements.isEmpty()); // i cannot delete therefore parent cannot insert.
		assert(getStoredElement() < 0);
		if (! reserveTemp()) {
			m_TempInserts.put(getStoredElement(), false);
			parent().addTempChildElement();
		}
	}

	@Override
	int		ordToElNr(int ord) throws InternalException {
		// force flush here
		if (m_ElementSpace.hasDelete() || !m_TempInserts.isEmpty() || !m_RealInserts.isEmpty()) {
			m_Session.flushAll(true, -1);
		}
		// ensure elements
		getElements();
		// ord is 1-based: ord 1 maps to m_Elements.get(0), and ord m_Card maps to the last
		// element. Zero, negative or too-large ords return the fixed value below.
		if (ord >= 1 && ord <= m_Card) {
			return m_Elements.get(ord-1);
		}
		return BaseElement.ElementNotPresent;
	}

	@Override
	int		elnrToOrd() throws InternalException {
		// force flush here
		if (m_ElementSpace.hasDelete() || !m_TempInserts.isEmpty() || !m_RealInserts.isEmpty()) {
			m_Session.flushAll(true, -1);
		}
		// ensure elements
		getElements();
		int		elNr = getStoredElement();
		int		ret = m_Elements.indexOf(elNr);
		if (ret == -1) {
			return -1;
		} else {
			// indexOf is 0-based, so index 2 becomes ordinal 3. An element not in the set stays
			// -1.
			return ret+1;
		}
	}

	@Override
	void onChanged(int dataVersion) {
		logger.debug("{}: onChanged", m_Name);
		// this notification is sent for me and my children.
		// notification too during flush
		super.onChanged(dataVersion);
		// Resetting both the local flag and the shared status makes the next getElements() fetch
		// again. This also runs for changes in child sets and during a flush.
		m_ElementsRetrieved = false;
		m_Shared.setDataStatus(SharedElementArray.DataStatus.none);
	}

	@Override
	void getElements() throws InternalException {
		// Only a fetch started from status none sets this flag. A fullyRetrieved status returns
		// without setting it, so the shared status is checked again on each call.
		if (m_ElementsRetrieved == true) {
			return;
		}
		// now correctly check on sharedstorage;
		SharedElementArray.DataStatus	ds = m_Shared.getDataStatus();
		if (ds == SharedElementArray.DataStatus.fullyRetrieved) {
			// ok all elements are allready there. done.
			return;
		}
		if (ds == SharedElementArray.DataStatus.none) {
			// 1: get cardinality
			internalGetCardinality();
			// 2: get elements
			if (m_Card == 0) {
				// no need to call the thing to retrieve elements
				// also flag is set.
				m_Shared.setDataStatus(SharedElementArray.DataStatus.fullyRetrieved);
			} else {
				int requestNr = m_Shared.prepareRetrieveElements(m_Card);
				logger.info("{}: getSetData(reqnr:{})", m_Name, requestNr);
				m_Wrapped.getSetData(requestNr);
				m_Shared.waitForData(m_Session.getTimeout(), "set data");
			}
			m_ElementsRetrieved = true;
		}
		// any other status: do nothing, already inserting into m_Elements
	}

	@Override
	public void empty() {
		logger.trace("{}: empty()", m_Name);
		try {
			errorIfReadOnly();
			// we do not need to flush, emptying can be delayed.
			// first need the cardinality
			internalGetCardinality();
			if (m_Card > 0) {
				// we correct the parent now to include all temp inserts that are actually real. At this position
				// all elements are indeed true or deleted, not there yet or actual temp inserts.
				// temp inserts immediately go to the parent with sign true. So all i have to do is
				// changing the temp to true. But it could be deleted by now, so put needed.
				IntKeyBooleanMapIterator	iterT = m_TempInserts.entries();
				while (iterT.hasNext()) {
					iterT.next();
					// Only keys still present in the parent are updated, so an entry the parent
					// deleted in the meantime is not put back.
					if (m_Parent.m_TempInserts.containsKey(iterT.getKey())) {
						m_Parent.m_TempInserts.put(iterT.getKey(), true);						
					}
				}
				IntKeyBooleanMapIterator	iterR = m_RealInserts.entries();
				while (iterR.hasNext()) {
					iterR.next();
					if (m_Parent.m_RealInserts.containsKey(iterR.getKey())) {
						m_Parent.m_RealInserts.put(iterR.getKey(), true);						
					}
				}
				// parent now thinks all is known.
				// next is to take the actual call.
				emptyRecursive();
				logger.info("{}: wrapped.empty()", m_Name);
				EmptyCall	ec = new EmptyCall();
				m_ErrorHandler.safeCall(ec);
				m_Session.getChangedData();
			}
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}

	@Override
	void	emptyRecursive() throws InternalException {
		logger.trace("{}: emptyRecursive", m_Name);
		m_Shared.prepareEmpty();
		errorIfReadOnly();
		m_Elements.clear();
		m_RealInserts.clear();
		m_TempInserts.clear();
		m_Card = 0;

		// Child sets are cleared too, and each one recurses into its own children.
		for (BaseSet child : m_ChildSets) {
			child.emptyRecursive();
		}
	}

	BaseLabelSet	parent() {
		return (BaseLabelSet) m_Parent;
	}

	@Override
	void dataAvailable() throws InternalException {
		// The label data is waited for before the set elements are retrieved.
		labelSpace().m_Shared.waitForData(m_Session.getTimeout(), "labels");
		getElements();
	}

	@Override
	int getElNrDataLoaded(String label) {
		// same implementation as label set
		int ret = labelSpace().m_Shared.getElement(label);
		// A label known to the element space but not in this subset returns the fixed value below.
		if (m_Elements.contains(ret)) {
			return ret;
		}
		return BaseElement.ElementNotPresent;
	}
}
