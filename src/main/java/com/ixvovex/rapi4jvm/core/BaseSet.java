/*
 * Abstract base for one-dimensional set data that buffers element changes locally and sends them
 * through the wrapped data object in batches. Additions wait in two maps (temporary and real
 * inserts) and removals in a list. Each buffer grows in doubling steps after reserving memory from
 * the session, and flushInserts and flushDeletes send their contents in chunks no larger than the
 * configured transmit size. Lifetime is reference counted in m_RefCount, and internalClose tears
 * the set down once that count drops to zero. Cardinality is cached in m_Card, and onChanged
 * clears it and marks every iterator out of date.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.IntArrayList;
import bak.pcj.map.IntKeyBooleanChainedHashMap;
import bak.pcj.map.IntKeyBooleanMapIterator;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.DataType;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.ISetData;
import com.ixvovex.aimmssdk.ISetIterator;
import com.ixvovex.aimmssdk.ValueType;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;
import com.ixvovex.rapi4jvm.generated.RAPI.SetDataInfo;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class BaseSet extends BaseData implements ISetData {

    private static Logger logger = LoggerFactory.getLogger(BaseSet.class);

    protected ElementSpace m_ElementSpace = null;
    protected LabelRootSetCallBack m_SetCallBack = null;

    /**
     * Element numbers as loaded by getElements; BaseSubSetIterator.reset iterates this list
     * directly and its binary search assumes ascending order.
     */
    protected IntArrayList m_Elements = new IntArrayList();

    /**
     * Starting growth step for every buffer; because the step is doubled before use, the first
     * reservation covers 16 entries.
     */
    static final int START_STEP = 8;

    /**
     * Pending inserts that internalGetCardinality already counts; flushInserts asserts this map is
     * empty, so it must be drained before a flush.
     */
    protected IntKeyBooleanChainedHashMap m_TempInserts = new IntKeyBooleanChainedHashMap();
    protected int m_reservedsizeTemp;
    protected int m_lastStepTemp = START_STEP;

    /**
     * Inserts waiting for flushInserts; only keys mapped to true are sent.
     */
    protected IntKeyBooleanChainedHashMap m_RealInserts = new IntKeyBooleanChainedHashMap();
    protected int m_reservedsizeReal = 0;
    protected int m_lastStepReal = START_STEP;

    /**
     * Element numbers queued for deletion; m_reservedDelete is how many entries have buffer memory
     * reserved for them.
     */
    protected IntArrayList m_MyDeleteElements = new IntArrayList();
    protected int m_reservedDelete = 0;
    protected int m_lastStepDel = START_STEP;
    /**
     * Starts at 1 in the constructor; internalClose only releases resources once this falls to
     * zero or below.
     */
    protected int m_RefCount;
    /**
     * Parent set; isSubSetOf walks this chain upward.
     */
    protected BaseSet m_Parent = null;
    protected ArrayList<BaseSet> m_ChildSets = new ArrayList<BaseSet>();
    protected SharedElementArray m_Shared = null;
    /**
     * Each registered iterator holds one reference, which close, closeAll and removeIterator give
     * back by decrementing m_RefCount.
     */
    protected ArrayList<BaseSetIterator> m_Iterators = new ArrayList<BaseSetIterator>();

    protected BaseSet m_ReadOnlyDomain = null;

    BaseSet(IData wrappedData, Session session, String szName) {
        super(wrappedData, session, szName);
        m_RefCount = 1;
        m_Shared = new SharedElementArray(this);
        // Errors raised by this set are routed through the same shared element array object.
        m_ErrorHandler = m_Shared;
    }

    @Override
    void dtor() throws InternalException {
        m_ElementSpace = null;
        m_Elements = null;
        m_TempInserts = null;
        m_RealInserts = null;
        m_MyDeleteElements = null;
        m_Parent = null;
        m_ChildSets = null;
        m_Shared = null;
        m_ReadOnlyDomain = null;
        for (BaseSetIterator it : m_Iterators)
            it.dtor();
        m_Iterators = null;
        super.dtor();
    }

    /**
     * The element number lives in a static slot on ElementSpace, so all sets share it; deleteElNr
     * writes it and reads it back.
     */
    int getStoredElement() {
        return ElementSpace.s_StackElement.value;
    }

    void setStoredElement(int elnr) {
        ElementSpace.s_StackElement.value = elnr;
    }

    abstract int ordToElNr(int ord) throws InternalException;

    abstract int elnrToOrd() throws InternalException;

    abstract boolean inSet(int elnr) throws InternalException;

    abstract int internalAddLabel(String label) throws InternalException;

    abstract int internalAddLabel(int label) throws InternalException;

    abstract void emptyRecursive() throws InternalException;

    abstract boolean checkInSetForWrite(int elnr) throws InternalException;

    abstract void getElements() throws InternalException;

    ElementSpace getElementSpace() {
        return m_ElementSpace;
    }

    /**
     * Gives up one reference and one user handle, and returns early while other user handles
     * remain. Example: with m_RefCount 3, one user and one iterator, close takes it to 2,
     * destroying the iterator to 1, and internalClose to 0, which tears the set down.
     */
    @Override
    public void close() {
        logger.info("{}: close()", m_Name);
        --m_RefCount;
        --m_UsedByUser;
        if (m_UsedByUser > 0)
            return;
        for (BaseSetIterator it : m_Iterators) {
            it.dtor();
            --m_RefCount;
        }
        m_Iterators.clear();
        if (m_RefCount <= 0) {
            try {
                internalClose();
            } catch (InternalException ex) {
                m_ErrorHandler.handleException(ex);
            }
        }
    }

    /**
     * Unlike close, ignores m_UsedByUser; teardown still happens only if internalClose brings the
     * count to zero.
     */
    @Override
    public void closeAll() {
        for (BaseSetIterator it : m_Iterators) {
            it.dtor();
            --m_RefCount;
        }
        m_Iterators.clear();
        try {
            internalClose();
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    void internalClose() throws InternalException {
        logger.debug("{}: internalClose()", m_Name);
        --m_RefCount;
        if (m_RefCount <= 0) {
            if (!m_TempInserts.isEmpty() || !m_RealInserts.isEmpty()
                    || !m_MyDeleteElements.isEmpty()) {
                m_Session.flushAll(true, -1);
            }
            if (m_Parent != null) {
                m_Parent.unregisterChildSet(this);
                m_Parent = null;
            }
            if (m_ElementSpace != null) {
                m_ElementSpace.unregisterSet(this);
                m_ElementSpace = null;
            }
            m_Wrapped.close();
            m_Wrapped = null;
            m_Session.closeData(this);
            m_Session = null;
        }
    }

    abstract BaseSetIterator internalCreateIterator() throws InternalException;

    /**
     * Returns null when creation fails, after the error handler has seen the exception.
     */
    @Override
    public ISetIterator createIterator() {
        try {
            return internalCreateIterator();
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
            return null;
        }
    }

    @Override
    public int getDimension() {
        return 1;
    }

    void increaseRefCnt() {
        logger.trace("{}: increaseRefCnt =>{}", m_Name, m_RefCount + 1);
        ++m_RefCount;
    }

    void registerChildSet(BaseSet child) {
        logger.trace("{}: registerChildSet", m_Name);
        m_ChildSets.add(child);
    }

    /**
     * Removing a child also releases the reference that child held, so the parent may close in
     * turn.
     */
    void unregisterChildSet(BaseSet child) throws InternalException {
        logger.trace("{}: unregisterChildSet", m_Name);
        m_ChildSets.remove(child);
        internalClose();
    }

    @Override
    void onChanged(int dataVersion) {
        logger.debug("{}: onChanged", m_Name);
        for (BaseSetIterator it : m_Iterators)
            it.setOutOfDate();
        // -1 forces internalGetCardinality to recount on its next call.
        m_Card = -1;
    }

    /**
     * Returns reserved bytes to the session: Size.INT for each reserved insert slot and each
     * queued delete, plus Size.BOOL for each insert slot. Example: 16 real slots, 0 temp and 3
     * deletes give 19 × Size.INT + 16 × Size.BOOL.
     */
    void resetBufferSizes() {
        int totalreservedSize = Size.INT * (m_reservedsizeReal + m_reservedsizeTemp + m_MyDeleteElements.size())
                + Size.BOOL * (m_reservedsizeReal + m_reservedsizeTemp);
        m_Session.returnBufferSize(totalreservedSize);
        m_reservedsizeReal = 0;
        m_reservedsizeTemp = 0;
        m_MyDeleteElements.clear();
        m_lastStepDel = START_STEP;
        m_lastStepReal = START_STEP;
        m_lastStepTemp = START_STEP;
    }

    @Override
    public DataType getType() {
        logger.trace("{}: getType()", m_Name);
        return DataType.tSet;
    }

    @Override
    public ValueType getValueType() {
        logger.trace("{}: getValueType()", m_Name);
        return ValueType.vtBool;
    }

    protected int internalGetCardinality() throws InternalException {
        // Pending deletes in the element space are flushed first so the recount reflects them.
        if (m_ElementSpace.hasDelete())
            m_Session.flushAll(true, -1);
        if (m_Card == -1) {
            CardCall cc = new CardCall();
            m_ErrorHandler.safeCall(cc);
        }
        // Unflushed inserts are added on top of the cached count. Example: m_Card 10, two real and
        // one temp insert give 13.
        return m_Card + m_RealInserts.size() + m_TempInserts.size();
    }

    @Override
    public int getCardinality() {
        logger.trace("{}: getCardinality()", m_Name);
        try {
            return internalGetCardinality();
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
            // -1 tells the caller that the count could not be obtained.
            return -1;
        }
    }

    @Override
    public boolean contains(IElement pos) {
        logger.trace("{}: find({})", m_Name, ((BaseElement) pos).getElementNr());
        try {
            // The element must be a BaseElement; any other IElement implementation fails the cast.
            return inSet(((BaseElement) pos).getElementNr());
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
            return false;
        }
    }

    @Override
    public boolean contains(String label) {
        m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "Label type is integer.");
        return false;
    }

    @Override
    public boolean contains(int label) {
        logger.trace("{}: findlabel({})", m_Name, label);
        m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "Label type is not integer.");
        return false;
    }

    @Override
    public boolean elementCompatible(IElement pos) {
        // Elements are compatible exactly when both sides share the same element space object.
        if (m_ElementSpace != ((BaseElement) pos).getSet().getElementSpace())
            return false;
        return true;
    }

    /**
     * Sends the keys mapped to true in batches of at most maxTransmitCount and returns the number
     * of batches. Example: with room for 4 ints per batch and 10 true entries, batches of 4, 4 and
     * 2 are sent and 3 is returned. Each batch raises the session's active flush count.
     */
    int flushInserts(int requestNr, boolean clearFirst, Date timeout) throws Session.FlushException {
        assert (m_TempInserts.isEmpty());
        if (m_RealInserts.isEmpty())
            return 0;

        IntArrayList inserts = new IntArrayList();
        IntKeyBooleanMapIterator iter = m_RealInserts.entries();
        // Batch size is counted in ints. Example: 4096 bytes with a 4-byte Size.INT gives 1024
        // element numbers per batch.
        int maxTransmitCount = m_Session.m_Config.getMaxTransmitSize() / Size.INT;
        int ret = 0;
        while (iter.hasNext()) {
            while (inserts.size() < maxTransmitCount) {
                iter.next();
                if (iter.getValue()) {
                    inserts.add(iter.getKey());
                }
                if (!iter.hasNext()) {
                    break;
                }
            }
            if (!inserts.isEmpty()) {
                ret++;
                m_Session.increaseActiveFlushCount(timeout);
                logger.info("{}: flushInserts(reqnr:{})", m_Name, requestNr);
                m_Wrapped.flushInserts(requestNr, inserts.toArray(), clearFirst);
                inserts.clear();
                // Only the first batch may ask the receiver to clear existing contents; later
                // batches must append.
                clearFirst = false;
            }
        }
        m_reservedsizeReal = 0;

        m_RealInserts.clear();
        m_lastStepReal = START_STEP;
        return ret;
    }

    void flushDeletes(int requestNr, Date timeout) throws Session.FlushException {
        if (m_MyDeleteElements.isEmpty())
            return;
        int maxTransmitCount = m_Session.m_Config.getMaxTransmitSize() / Size.INT;
        // Large queues are sent in full chunks that reuse one array, and the final chunk gets an
        // array sized to the remainder. Example: 10 deletes with room for 4 go out as 4, 4 and 2.
        if (m_MyDeleteElements.size() > maxTransmitCount) {
            int total = m_MyDeleteElements.size();
            int offset = 0;
            int[] deletes = new int[maxTransmitCount];
            while (total > 0) {
                if (total >= maxTransmitCount) {
                    for (int i = 0; i < maxTransmitCount; i++)
                        deletes[i] = m_MyDeleteElements.get(i + offset);
                    offset += maxTransmitCount;
                    total -= maxTransmitCount;
                } else {
                    deletes = new int[total];
                    for (int i = 0; i < total; i++)
                        deletes[i] = m_MyDeleteElements.get(i + offset);
                    total = 0;
                }
                m_Session.increaseActiveFlushCount(timeout);
                logger.info("{}: flushDeletes(reqnr:{})", m_Name, requestNr);
                m_Wrapped.flushDeletes(requestNr, deletes);
            }
        } else {
            m_MyDeleteElements.trimToSize();
            m_Session.increaseActiveFlushCount(timeout);
            logger.info("{}: flushDeletes(reqnr:{})", m_Name, requestNr);
            m_Wrapped.flushDeletes(requestNr, m_MyDeleteElements.toArray());
        }
        // Resets the queue and its growth state so the next delete starts reserving from scratch.
        m_MyDeleteElements.clear();
        m_lastStepDel = START_STEP;
        m_reservedDelete = 0;
    }

    @Override
    public void remove(IElement element) {
        logger.trace("{}: deleteElement({})", m_Name, element);
        try {
            // A read-only set is rejected before the element is examined.
            errorIfReadOnly();
            BaseElement impl = (BaseElement) element;
            if (impl.getSet().getElementSpace() != m_ElementSpace)
                m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse,
                        "This is not an element of " + m_ElementSpace.getName() + ".");
            deleteElNr(impl.getElementNr());
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
        }
    }

    void deleteElNr(int elnr) throws InternalException {

        // Elements that checkInSetForWrite rejects are ignored silently.
        if (!checkInSetForWrite(elnr))
            return;
        setStoredElement(elnr);
        // When the queue reaches its reserved size the step doubles, so reservations add 16, 32,
        // 64 entries in turn. Signalling the element space makes later cardinality queries and
        // iterator resets flush first.
        if (m_MyDeleteElements.size() >= m_reservedDelete) {
            m_lastStepDel <<= 1;
            if (!m_Session.reserveBuffer(m_lastStepDel * Size.INT)) {
                assert (m_lastStepDel == START_STEP);
                m_Session.reserveBuffer(m_lastStepDel * Size.INT);
            }
            m_MyDeleteElements.ensureCapacity(m_MyDeleteElements.size() + m_lastStepDel);
            m_reservedDelete += m_lastStepDel;
            m_ElementSpace.signalDelete();
        }
        m_MyDeleteElements.add(getStoredElement());
    }

    /**
     * Reserves m_lastStepTemp × 5 bytes per growth, using the same doubling scheme as deleteElNr.
     * Returns true only when the first reserveBuffer call fails and the retry runs; in that case
     * the reserved size is reset to the step instead of being increased.
     */
    boolean reserveTemp() throws InternalException {
        if (m_TempInserts.size() >= m_reservedsizeTemp) {
            m_lastStepTemp <<= 1;
            logger.debug("{}: reserve memory for new elements", m_Name);
            if (!m_Session.reserveBuffer(m_lastStepTemp * 5)) {
                assert (m_lastStepTemp == START_STEP);
                logger.debug("{}: reserve memory for new elements", m_Name);
                m_Session.reserveBuffer(m_lastStepTemp * 5);
                m_reservedsizeTemp = m_lastStepTemp;
                return true;
            }
            m_reservedsizeTemp += m_lastStepTemp;
            return false;
        }
        return false;
    }

    /**
     * Same growth scheme as reserveTemp, applied to the real insert buffer.
     */
    boolean reserveReal() throws InternalException {
        if (m_RealInserts.size() >= m_reservedsizeReal) {
            m_lastStepReal <<= 1;
            logger.debug("{}: reserve memory for existing elements", m_Name);
            if (!m_Session.reserveBuffer(m_lastStepReal * 5)) {
                assert (m_lastStepReal == START_STEP);
                logger.debug("{}: reserve memory for existing elements", m_Name);
                m_Session.reserveBuffer(m_lastStepReal * 5);
                m_reservedsizeReal = m_lastStepReal;
                return true;
            }
            m_reservedsizeReal += m_lastStepReal;
            return false;
        }
        return false;
    }

    /**
     * Discards all pending changes and growth state without giving the reserved bytes back to the
     * session, unlike resetBufferSizes.
     */
    void clearBuffers() {
        m_TempInserts.clear();
        m_reservedsizeTemp = 0;
        m_lastStepTemp = START_STEP;
        m_RealInserts.clear();
        m_reservedsizeReal = 0;
        m_lastStepReal = START_STEP;
        m_MyDeleteElements.clear();
        m_reservedDelete = 0;
        m_lastStepDel = START_STEP;
    }

    /**
     * Releases the iterator's reference without calling internalClose, so teardown waits for a
     * later close.
     */
    void removeIterator(BaseSetIterator it) {
        assert (!m_Iterators.isEmpty());
        it.dtor();
        --m_RefCount;
        m_Iterators.remove(it);
    }

    abstract void addRealChildElement() throws InternalException;

    /**
     * Example: with A the parent of B and B the parent of C, C.isSubSetOf(A, false) is false but
     * C.isSubSetOf(A, true) is true.
     */
    boolean isSubSetOf(BaseSet aSet, boolean recursive) {
        if (m_Parent == aSet)
            return true;
        if (m_Parent == null)
            return false;
        if (recursive)
            return m_Parent.isSubSetOf(aSet, true);
        return false;
    }

    /**
     * Call object that fetches SetDataInfo from the wrapped data, registering m_SetCallBack; the
     * result stays in m_Info for the caller to read after the call has run.
     */
    class initSetDataGetter implements RapiCallCatch {
        SetDataInfo m_Info;

        public initSetDataGetter() {
        }

        @Override
        public void run(Status status) throws Exception {
            logger.debug("{}: initSetData()", m_Name);
            m_Info = m_Wrapped.initSetData(m_SetCallBack, status);
        }

        @Override
        public String getFuncName() {
            return "initSetData";
        }
    }

    abstract void dataAvailable() throws InternalException;
}
