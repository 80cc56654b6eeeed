package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.IntArrayList;

import com.ixvovex.aimmssdk.ITuple;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for all arrays used as write buffers.
 * The elementnumber (BaseElement.m_ElementNr) is set to a negative value for elements that have not yet
 * the IXVOVEX element number. They are filled in later by renumber.
 */
abstract class BufferBase {
    private static Logger logger = LoggerFactory.getLogger(BufferBase.class);
    /**
     * Tuples reserved on the first growth; each later growth doubles this.
     */
    static final int START_STEP = 8;

    protected MultiDimView m_Parent;
    protected Session      m_Session;
    /**
     * Flat storage, m_Dimension element numbers per buffered tuple.
     */
    protected IntArrayList m_ElementNumbers = new IntArrayList();
    protected int          m_Dimension;
    /**
     * The size of the buffer array in element dimension.
     */
    protected int          m_elReservedSize = 0;
    /**
     * The size of one addition in number of elements.
     */
    private   int          m_NextSize;
    /**
     * Size of one buffered entry.
     */
    protected int          m_SingleSize = 0;

    BufferBase(MultiDimView data) {
        m_Parent        = data;
        m_Session       = m_Parent.m_Admin.m_Session;
        m_NextSize      = START_STEP;
        m_Dimension     = data.m_Dimension;
        // Registration lets the admin find this buffer when buffered insertions must be tracked.
        m_Parent.m_Admin.registerBuffer(this); // Used for keeping track of buffered insertions.
    }

    /**
     * Ends use of this buffer. This method detaches it from its parent and sets all members to null
     */
    void dtor() {
        // The parent's back reference is cleared first, because m_Parent is null afterwards.
        m_Parent.m_Buffer = null;
        m_Parent = null;
        m_Session = null;
        m_ElementNumbers = null;
    }

    /**
     * Flushes the buffer to the RapiCore.
     */
    abstract void doFlush(int requestNr);

    /**
     * If increaseActiveFlushCount throws, nothing is flushed or cleared. The buffer is cleared
     * only after doFlush returns.
     */
    void flush(int requestNr, Date timeout) throws Session.FlushException {
        m_Session.increaseActiveFlushCount(timeout);
        m_Parent.m_Admin.setCurrentFlusher(m_Parent);
        doFlush(requestNr);
        clear();
    }

    abstract void clear();

    int getMemSizeInUse() {
        return m_SingleSize * getCard();
    }

    /**
     * A negative number -k is replaced by actualNumbers[k], e.g. -3 becomes actualNumbers[3];
     * non-negative numbers are kept.
     */
    void renumber(int[] actualNumbers) {
        for(int e=0; e<m_ElementNumbers.size(); e++) {
            if (m_ElementNumbers.get(e) < 0) {
                m_ElementNumbers.set(e, actualNumbers[-m_ElementNumbers.get(e)]);
            }
        }
    }

    /**
     * Entries divided by dimension, e.g. 12 element numbers at dimension 3 give 4 tuples.
     */
    int getCard() {
        return m_ElementNumbers.size() / m_Parent.m_Dimension;
    }

    abstract int reservedSize();

    /**
     * Increases the size of buffer; if that is not possible, reserves only the memory for the initial step.
     */
    void reserve() throws InternalException {
        logger.debug("{}: reserve memory", m_Parent.m_LogName);
        if (!m_Session.reserveBuffer(reservedSize(), m_SingleSize * m_NextSize)) {
            assert(m_NextSize == START_STEP);
            m_Session.reserveBuffer(m_SingleSize * m_NextSize);
        }
    }

    void addTuple(ITuple tup) throws InternalException {
        // Growth example at dimension 2: the first tuple reserves 8 tuples (16 ints), the ninth
        // reserves 16 more (48 ints in all), then 32, and so on.
        if (m_ElementNumbers.size() >= m_elReservedSize) {
            reserve();
            m_elReservedSize += m_NextSize * m_Dimension;
            m_NextSize <<= 1;
        }
        BaseTuple impl = (BaseTuple)tup;
        for(int i=0; i< m_Dimension; i++) {
           m_ElementNumbers.add(impl.internalGetElement(i).getElementNr());
        }
    }

    void resetReserved() {
        m_elReservedSize = 0;
        m_NextSize = START_STEP;
    }
}
