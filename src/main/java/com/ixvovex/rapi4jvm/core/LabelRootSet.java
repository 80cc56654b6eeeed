/*
 * Root set over a label element space, whose members are that space's element numbers, with holes
 * where labels are empty. init activates a callback, reads the set info and registers with the
 * element space obtained by name. The iterator, cardinality and label lookups wait on the label
 * data loaded by that space. Inserts stay temporary, with negative numbers, until a session flush.
 * Deletions are kept in a local list, and the element's label is blanked.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LabelRootSet extends BaseLabelSet {
	private static Logger logger = LoggerFactory.getLogger(LabelRootSet.class);

	LabelRootSet(IData wrappedData, Session session, String szName) {
		super(wrappedData, session, szName);
		logger.trace("{}: ctor", m_Name);
	}

	@Override
	void dtor() throws InternalException {
		logger.trace("{}: dtor", m_Name);
		m_SetCallBack.deactivate();
		m_SetCallBack = null;
	}

	@Override
	void init() throws InternalException {
		m_SetCallBack = new LabelRootSetCallBack(m_Shared);
		m_Session.getCore().activate(m_SetCallBack);

		// On any InternalException below, internalClose undoes the setup and the exception is
		// rethrown.
		try {
			// must be done after the callbacks
			final initSetDataGetter isdg = new BaseSet.initSetDataGetter();
			m_Session.m_ErrorHandler.safeCall(isdg);
			// A root set has no parent, so the reported ParentSet name is empty.
			assert isdg.m_Info.ParentSet.length() == 0;

			m_ElementSpace = m_Session.getCreateElementSpace(m_Name);
			m_ElementSpace.registerSet(this);

			m_ReadOnly = isdg.m_Info.ReadOnly;
		} catch (InternalException ex) {
			internalClose();
			throw ex;
		}
	}

	@Override
	public BaseSetIterator internalCreateIterator() throws InternalException {
		logger.info("{}: createIterator()", m_Name);
		// Pending deletions or inserts are flushed first, so the cardinality and the holes already
		// include them.
		if (m_ElementSpace.hasDelete() || !m_TempInserts.isEmpty() || !m_RealInserts.isEmpty())
			m_Session.flushAll(true, -1);
		internalGetCardinality();
		getElements(); // must wait for data!
		// The iterator gets the label space's live hole set, and element numbers run up to the
		// cardinality plus the hole count.
		LabelRootSetIterator ret = new LabelRootSetIterator(labelSpace().m_Shared.m_Holes, m_Card, this);
		m_Iterators.add(ret);
		return ret;
	}

	@Override
	void getElements() throws InternalException {
		labelSpace().m_Shared.waitForData(m_Session.getTimeout(), "labels");
	}

	// check if elem is in the set: not deleted, and either a pending
	// temporary insert or a valid element of the element space
	@Override
	boolean inSet(int elnr) throws InternalException {
		logger.trace("{}: inSet({})", m_Name, elnr);
		if (isDeleted(elnr))
			return false;
		// Negative numbers are temporary inserts and are found only in the pending temporary
		// insert map.
		if (elnr < 0)
			return m_TempInserts.containsKey(elnr);

		assert m_RealInserts.isEmpty();
		return m_ElementSpace.validElnr(elnr);
	}

	@Override
	public Element createElement() {
		logger.trace("{}: createElement()", m_Name);
		return new Element(this, false);
	}

	@Override
	void addRealElement() {
		// New root elements always go through temporary inserts, so this path is only asserted
		// against.
		assert false; // Must always be in temporary
	}

	@Override
	void addTempElement() throws InternalException {
		assert m_MyDeleteElements.isEmpty(); 

		// The stored element is recorded as a temporary insert; the value true marks a direct add,
		// while the child variants store false.
		m_TempInserts.put(getStoredElement(), true);
		reserveTemp();
	}

	@Override
	void addNewElement() throws InternalException {
		addTempElement();
	}

	@Override
	void addRealChildElement() {
		assert m_MyDeleteElements.isEmpty(); 
	}

	@Override
	void addTempChildElement() throws InternalException {
		// The element is recorded here only when reserveTemp returns false.
		if (!reserveTemp())
			m_TempInserts.put(getStoredElement(), false);
	}

	@Override
	void addNewChildElement() throws InternalException {
		if (!reserveTemp())
			m_TempInserts.put(getStoredElement(), false);
	}

	@Override
	int ordToElNr(int ord) throws InternalException {
		return labelSpace().ordToElNr(ord);
	}

	@Override
	int elnrToOrd() throws InternalException {
		return labelSpace().elNrToOrd();
	}

	boolean isDeleted(int elnr) {
		if (m_MyDeleteElements.contains(elnr))
			return true;
		return false;
	}

	@Override
	boolean checkInSetForWrite(int elem) throws InternalException {
		return inSet(elem);
	}

	@Override
	public void empty() {
		try {
			errorIfReadOnly();
			internalGetCardinality();
			// Nothing is sent when the set is already empty.
			if (m_Card > 0) {
				m_Shared.prepareEmpty();
				m_TempInserts.clear();
				m_RealInserts.clear();

				// Children only clear their own pending state and issue no EmptyCall of their own;
				// one EmptyCall is made here, and then the changed data is fetched.
				for (BaseSet child : m_ChildSets)
					child.emptyRecursive();
				final EmptyCall ec = new EmptyCall();
				m_ErrorHandler.safeCall(ec);
				m_Session.getChangedData();
			}
		} catch (InternalException ex) {
			// Errors go to the error handler instead of being thrown to the caller.
			m_ErrorHandler.handleException(ex);
			return;
		}
	}

	@Override
	void emptyRecursive() throws InternalException {
		errorIfReadOnly();
		internalGetCardinality();
		m_Shared.prepareEmpty();
		m_TempInserts.clear();
		m_RealInserts.clear();

		for (BaseSet child : m_ChildSets)
			child.emptyRecursive();
	}

	@Override
	void deleteElNr(int elnr) throws InternalException {
		if (!checkInSetForWrite(elnr))
			return;

		setStoredElement(elnr); // keep selected elnr up to date!

		// A negative number is a temporary insert; the flush gives it a real number, which is read
		// back from the stored element.
		if (elnr < 0) {
			m_Session.flushAll(true, -1); // flush inserts before deletions
			elnr = getStoredElement();
		}

		// at this point the element is positive, and in the set
		if (m_MyDeleteElements.size() >= m_reservedDelete) {
			// grow the reserved space in doubling steps
			m_lastStepDel <<= 1;
			// For example, a step of 16 becomes 32, m_reservedDelete rises by 32, and 32 times
			// Size.INT bytes of buffer are reserved.
			if (!m_Session.reserveBuffer(m_lastStepDel * Size.INT)) {
				assert m_lastStepDel == START_STEP;
				m_Session.reserveBuffer(m_lastStepDel * Size.INT);
			}
			m_MyDeleteElements.ensureCapacity(m_MyDeleteElements.size() + m_lastStepDel);
			m_reservedDelete += m_lastStepDel;

			m_ElementSpace.signalDelete();
		}

		// Deactivation removes the label's map entry and blanks the label without making a hole,
		// so the ordinal mapping stays the same.
		m_MyDeleteElements.add(elnr);

		((LabelElementSpace) m_ElementSpace).deactivateElement(elnr);
	}

	@Override
	void dataAvailable() throws InternalException {
		getElements();
	}

	@Override
	int getElNrDataLoaded(String label) {
		// The lookup ignores case, and an unknown label gives BaseElement.ElementNotPresent
		// instead of an error.
		return labelSpace().m_Shared.getElement(label);
	}
}
