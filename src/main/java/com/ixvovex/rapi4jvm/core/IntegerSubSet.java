/*
 * Implements a subset of an integer element space, where each int label becomes an element number
 * by adding IntegerElementSpace.IE_OFFSET. init resolves the parent set through the session,
 * registers with it and shares the parent's element space, and dtor deactivates the callback that
 * init activated. Retrieved element numbers sit in m_Elements and are loaded lazily by getElements
 * through the shared array, while pending additions wait in m_RealInserts: true marks a direct
 * add, false one propagated from a child. Ordinal lookups and new iterators flush pending changes
 * first, and any operation taking string labels is rejected with an invalid-use error.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.map.IntKeyBooleanMapIterator;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
class IntegerSubSet extends BaseSet {

    private static Logger logger = LoggerFactory.getLogger(IntegerSubSet.class);
    /**
     * Set true only after getElements retrieves from the none status; onChanged clears it so the
     * next read fetches again.
     */
    private boolean m_ElementsRetrieved = false;

    public IntegerSubSet(IData wrappedData, Session session, String szName) {
        super(wrappedData, session, szName);
        logger.trace("{}: ctor", m_Name); //$NON-NLS-1$
    }

    @Override
    void dtor() throws InternalException {
        logger.trace("{}: dtor", m_Name); //$NON-NLS-1$
        m_SetCallBack.deactivate();
        m_SetCallBack = null;
    }

    @Override
    void init() throws InternalException {
        // The callback is built on m_Shared and activated on the core before any set-data request
        // is sent, so replies have a target.
        m_SetCallBack = new SubSetCallBack(m_Shared);
        m_Session.getCore().activate(m_SetCallBack);
        try {
            initSetDataGetter isdg = new initSetDataGetter();
            m_Session.m_ErrorHandler.safeCall(isdg);
            // An empty parent-set name is reported as an internal error before any parent lookup.
            if (isdg.m_Info.ParentSet.isEmpty()) {
                m_Session.m_ErrorHandler.localError(IxvovexMessageCode.AM_Internal, "Was not able to determine the parent set for subset " + m_Name + "."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            m_ReadOnly = isdg.m_Info.ReadOnly;
            // The parent must be resolved first because the subset takes its element space from
            // it.
            m_Parent = m_Session.internalGetSet(isdg.m_Info.ParentSet);
            m_Parent.registerChildSet(this);

            m_ElementSpace = m_Parent.getElementSpace();
            m_ElementSpace.registerSet(this);
        } catch (InternalException ex) {
            internalClose();
            throw ex;
        }
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public BaseSetIterator internalCreateIterator() throws InternalException {
        logger.info("{}: createIterator()", m_Name); //$NON-NLS-1$
        // Pending deletes in the element space or pending inserts here are flushed first, so
        // m_Elements reflects them once retrieved.
        if (m_ElementSpace.hasDelete() || !m_RealInserts.isEmpty()) {
            m_Session.flushAll(true, -1);
        }
        getElements();

        // Each iterator gets its own ErrorHandler and is tracked in m_Iterators.
        IntegerSubSetIterator ret = new IntegerSubSetIterator(m_Elements, this, new ErrorHandler(m_Session, m_Name));
        m_Iterators.add(ret);
        return ret;
    }

    @Override
    public IElement createElement() {
        logger.trace("{}: createElement", m_Name); //$NON-NLS-1$
        return new IntElement(this, false);
    }

    @Override
    void getElements() throws InternalException {
        if (m_ElementsRetrieved) {
            return;
        }
        SharedElementArray.DataStatus ds = m_Shared.getDataStatus();
        if (ds == SharedElementArray.DataStatus.fullyRetrieved) {
            return;
        } else if (ds == SharedElementArray.DataStatus.none) {
            internalGetCardinality();
            if (m_Card == 0) {
                m_Shared.setDataStatus(SharedElementArray.DataStatus.fullyRetrieved);
            } else {
                int requestNr = m_Shared.prepareRetrieveElements(m_Card);
                logger.info("{}: getSetData(reqnr:{})", m_Name, requestNr); //$NON-NLS-1$
                m_Wrapped.getSetData(requestNr);
                m_Shared.waitForData(m_Session.getTimeout(), "set data"); //$NON-NLS-1$
            }
            m_ElementsRetrieved = true;
        }
    }

    @Override
    void onChanged(int dataVersion) {
        logger.debug("{}: onChanged()", m_Name); //$NON-NLS-1$
        super.onChanged(dataVersion);

        m_ElementsRetrieved = false;
        // Both the local flag and the shared status must be reset, or getElements would return
        // early on either check.
        m_Shared.setDataStatus(SharedElementArray.DataStatus.none);
    }

    @Override
    public boolean contains(int label) {
        logger.trace("{}: findLabel({})", m_Name, label); //$NON-NLS-1$
        try {
            // integer labels map to element numbers by a fixed offset
            return inSet(label + IntegerElementSpace.IE_OFFSET);
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
        }
        return false;
    }

    @Override
    public boolean inSet(int elnr) throws InternalException {
        logger.trace("{}: inSet({})", m_Name, elnr); //$NON-NLS-1$
        // Retrieved elements are checked before pending inserts; an element counts as present if
        // found in either.
        m_ElementSpace.checkFlushNeeded();
        getElements();
        if (m_Elements.contains(elnr)) {
            return true;
        }
        return m_RealInserts.containsKey(elnr);

    }

    @Override
    boolean checkInSetForWrite(int elem) throws InternalException {
        getElements();
        if (m_Elements.contains(elem)) {
            return true;
        }
        return m_RealInserts.containsKey(elem);
    }

    @Override
    int ordToElNr(int ord) throws InternalException {
        if (m_ElementSpace.hasDelete() || !m_RealInserts.isEmpty()) {
            m_Session.flushAll(true, -1);
        }
        getElements();
        if (ord >= 1 && ord <= m_Card) {
            return (m_Elements.get(ord - 1));
        }
        return BaseElement.ElementNotPresent;
    }

    @Override
    public int elnrToOrd() throws InternalException {
        if (m_ElementSpace.hasDelete() || !m_RealInserts.isEmpty()) {
            m_Session.flushAll(true, -1);
        }
        getElements();

        int elNr = getStoredElement();
        int ret = m_Elements.indexOf(elNr);
        if (ret == -1) {
            return -1; // not in set
        }
        return ret + 1; // ordinals are one based
    }

    @Override
    public void empty() {
        logger.info("{}: empty()", m_Name); //$NON-NLS-1$
        try {
            errorIfReadOnly();
            if (internalGetCardinality() > 0) {
                // Each pending insert of this subset that the parent also holds pending is set to
                // true in the parent before this subset's inserts are cleared.
                IntKeyBooleanMapIterator iterR = m_RealInserts.entries();
                while (iterR.hasNext()) {
                    iterR.next();
                    if (m_Parent.m_RealInserts.containsKey(iterR.getKey())) {
                        m_Parent.m_RealInserts.put(iterR.getKey(), true);
                    }
                }
                // Local and child state is cleared first, then the empty call goes out through
                // safeCall and changed data is fetched. With cardinality zero nothing is done.
                emptyRecursive();
                BaseData.EmptyCall ec = new BaseData.EmptyCall();
                m_ErrorHandler.safeCall(ec);
                m_Session.getChangedData();
            }
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
        }

    }

    @Override
    void emptyRecursive() throws InternalException {
        logger.trace("{}: emptyRecursive()", m_Name); //$NON-NLS-1$
        // The shared array is prepared before the read-only check; children are emptied after this
        // set, depth first.
        m_Shared.prepareEmpty();
        errorIfReadOnly();
        m_Elements.clear();
        m_RealInserts.clear();
        resetBufferSizes();
        m_Card = 0;
        for (BaseSet child : m_ChildSets) {
            child.emptyRecursive();
        }
    }

    @Override
    int internalAddLabel(int label) throws InternalException {
        errorIfReadOnly();
        int elnr = label + IntegerElementSpace.IE_OFFSET;

        addElNr(elnr);
        return elnr;
    }

    @Override
    public void add(int label) {
        logger.trace("{}: addLabel({})", m_Name, label); //$NON-NLS-1$
        try {
            errorIfReadOnly();
            int elnr = label + IntegerElementSpace.IE_OFFSET;
            addElNr(elnr);
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    int internalAddLabel(String label) throws InternalException {
        // Integer sets have no string labels; the error is raised and 0 returned.
        m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "The set is a subset of integers, use addLabel(int label)!"); //$NON-NLS-1$
        return 0;
    }

    @Override
    public void add(String label) {
        logger.trace("{}: addLabel({})", m_Name, label); //$NON-NLS-1$
        m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "The set is a subset of integers, use addLabel(int label)!"); //$NON-NLS-1$
    }

    @Override
    public void remove(int label) {
        logger.trace("{}: deleteLabel({})", m_Name, label); //$NON-NLS-1$
        try {
            errorIfReadOnly();
            deleteElNr(label + IntegerElementSpace.IE_OFFSET);
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void remove(String label) {
        logger.trace("{}: deleteLabel({})", m_Name, label); //$NON-NLS-1$
        m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "The set is a subset of integers, use deleteLabel(int label)!"); //$NON-NLS-1$
    }

    @Override
    public void add(IElement element) {
        logger.trace("{}: add({})", m_Name, ((BaseElement) element).getElementNr()); //$NON-NLS-1$
        try {
            errorIfReadOnly();
            if (!(element instanceof IntElement)) {
                m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "This is not an element of Integers."); //$NON-NLS-1$
            } else {
                addElNr(((BaseElement) element).getElementNr());
            }
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
        }
    }

    void addElNr(int elnr) throws InternalException {
        // setStoredElement must precede m_Parent.addRealChildElement, which reads the stored
        // element to know what to add.
        if (!m_ElementSpace.validElnr(elnr)) {
            m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Element does not exist."); //$NON-NLS-1$
        }
        setStoredElement(elnr);
        m_ElementSpace.checkFlushNeeded();
        // Only an element not yet present is inserted; the parent chain receives it first, then
        // this set reserves room and records it as a direct insert.
        if (!checkInSetForWrite(elnr)) {
            m_ElementSpace.signalInsert();

            m_Parent.addRealChildElement();
            reserveReal();
            m_RealInserts.put(elnr, true);
        }
    }

    @Override
    void addRealChildElement() throws InternalException {
        int elnr = getStoredElement();
        if (!checkInSetForWrite(elnr)) {
            m_Parent.addRealChildElement();
            reserveReal();
            m_RealInserts.put(elnr, false);
        }
    }

    @Override
    public void appendLabels(String... labels) {
        logger.trace("{}: appendLabels( String...)", m_Name); //$NON-NLS-1$
        m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "Set is a subset of Integers."); //$NON-NLS-1$
    }

    @Override
    public void setLabels(String... labels) {
        logger.trace("{}: setLabels( String...)", m_Name); //$NON-NLS-1$
        m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "Set is a subset of Integers."); //$NON-NLS-1$
    }

    @Override
    public void appendLabels(int... labels) {
        logger.trace("{}: appendLabels( int...)", m_Name); //$NON-NLS-1$
        try {
            setAppendLabels(false, labels);
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void setLabels(int... labels) {
        logger.trace("{}: setLabels( int...)", m_Name); //$NON-NLS-1$
        try {
            setAppendLabels(true, labels);
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
        }
    }

    /**
     * Labels go out in blocks of at most getMaxTransmitSize() / Size.INT element numbers; with
     * room for 1000 ints, 2500 labels send blocks of 1000, 1000 and 500. An empty array sends
     * nothing but still waits and fetches changed data.
     */
    void setAppendLabels(boolean clearFirst, int... labels) throws InternalException {
        errorIfReadOnly();
        if (clearFirst) {
            emptyRecursive();
        }
        m_Session.flibAll();
        try {
            int maxTransmitAmount = m_Session.m_Config.getMaxTransmitSize() / Size.INT;

            int amount = labels.length;
            int offset = 0;

            while (amount > 0) {
                int block = Math.min(amount, maxTransmitAmount);
                int[] elnrs = new int[block];

                amount -= block;
                for (int i = 0; i < block; ++i) {
                    elnrs[i] = (labels[offset + i] + IntegerElementSpace.IE_OFFSET);

                }
                offset += block;

                // Each block raises the session's active flush count before it is sent, matching
                // the later waitForFlushes.
                m_Session.increaseActiveFlushCount(null);

                m_Wrapped.flushInserts(m_Session.getCurrentRequestNr(), elnrs, clearFirst);
                // Only the first block carries the clear flag, so the server side is cleared once
                // before any inserts land.
                clearFirst = false;
            }
            m_Session.waitForFlushes();
            m_Session.getChangedData();
        } catch (Session.FlushException ex) {
            // Flush failures are handed to the session instead of being rethrown.
            m_Session.handleFlushErrors();
        }
    }

    @Override
    void dataAvailable() throws InternalException {
        getElements();
    }

    /**
     * Checks only m_Elements without triggering retrieval or consulting pending inserts, so
     * callers must have loaded the data already.
     */
    int getElNrDataLoaded(int label) {
        int ret = (label + IntegerElementSpace.IE_OFFSET);
        if (m_Elements.contains(ret)) {
            return ret;
        }
        return BaseElement.ElementNotPresent;
    }
}
