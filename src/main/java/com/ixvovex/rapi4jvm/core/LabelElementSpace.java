/*
 * Element space whose elements are string labels, fetched asynchronously by getLabels in init and
 * onChanged and awaited lazily by internalGetLabels. Labels not yet known to the server get
 * negative temporary element numbers from the session, held in two parallel lists; realizeLabels
 * or setLabels sends them, and renumber maps temporaries to real numbers through the session's
 * renumber array before clearing the lists. Buffer room for new labels is reserved in steps that
 * double, at SINGLE_SIZE bytes per label, and pending labels are matched ignoring case.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.IntArrayList;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.rapi4jvm.generated.RAPI.IElementSpace;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LabelElementSpace extends ElementSpace {

    private static Logger logger = LoggerFactory.getLogger(LabelElementSpace.class);

    /**
     * elNrToOrd() without an argument reads the value stored here.
     */
    void setStoredElement(int elnr) {
        s_StackElement.value = elnr;
    }

    // initial reservation step and bytes reserved per new label
    final static int START_STEP = 8;
    final static int SINGLE_SIZE = 24;

    private LabelElementSpaceCallBack m_CallBack;
    LabelElementSpaceData m_Shared;

    private IElementSpace m_Wrapped;

    // buffer statistics
    private int m_LastStepSize = START_STEP;
    /**
     * Counts reserved label slots, not bytes; bytes are this count times SINGLE_SIZE.
     */
    private int m_reservedSize = 0;
    // names of labels not yet sent, with their temporary element numbers
    private ArrayList<String> m_NewElementNames = new ArrayList<String>();
    /**
     * Index i here and in m_NewElementNames describe the same pending label.
     */
    private IntArrayList m_TemporaryElementNumbers = new IntArrayList();

    /**
     * Element numbers from 0 up to but excluding this value are looked up in
     * m_Shared.m_arrayLabels.
     */
    int m_nrLabels;
    private boolean m_LabelsRetrieved = false;

    LabelElementSpace(LabelElementSpaceData lesd, Session session, String name) {
        super(session, name);
        logger.trace("{}: ctor", name); //$NON-NLS-1$
        m_Shared = lesd;
        m_Shared.setElementSpace(this);
    }

    void internalGetLabels() throws InternalException {
        // Waits once per label request; onChanged clears the flag when a new request is sent.
        if (!m_LabelsRetrieved) {
            m_Shared.waitForData(m_Session.getTimeout(), "labels"); //$NON-NLS-1$
            m_LabelsRetrieved = true;
        }
    }

    void init(IElementSpace elementSpace) {
        logger.trace("{}: init()", m_Name); //$NON-NLS-1$
        m_Wrapped = elementSpace;

        // The request is sent without waiting; internalGetLabels performs the wait later.
        m_Shared.m_bRequestHandled = false;
        int requestNr = m_Shared.getRequestNr();
        m_Wrapped.getLabels(requestNr);   
    }

    @Override
    void dtor() {
        logger.trace("{}: dtor", m_Name); //$NON-NLS-1$
        // Requires setCallBack to have been called before.
        m_CallBack.deactivate();

        m_Shared.dtor();
        m_Shared = null;
        m_CallBack = null;
        m_Wrapped = null;

        m_NewElementNames = null;
        m_TemporaryElementNumbers = null;
        super.dtor();
    }

    void setCallBack(LabelElementSpaceCallBack cb) {
        m_CallBack = cb;
    }

    @Override
    String getLabel(int elnr) throws InternalException {
        internalGetLabels();
        if (elnr >= 0 && elnr < m_nrLabels) {
            return (m_Shared.m_arrayLabels[elnr]);
        } else if (elnr < 0) {
            // search temporary elements
            int size = m_TemporaryElementNumbers.size();
            for (int i = 0; i < size; i++) {
                if (m_TemporaryElementNumbers.get(i) == elnr) {
                    return (m_NewElementNames.get(i));
                }
            }
        }
        return "";
    }

    @Override
    int getElement(String label) throws InternalException {
        internalGetLabels();
        int ret = m_Shared.getElement(label);
        if (ret != BaseElement.ElementNotPresent) {
            return ret;
        }
        int size = m_NewElementNames.size();
        for (int i = 0; i < size; i++) {
            if (m_NewElementNames.get(i).equalsIgnoreCase(label)) {
                return m_TemporaryElementNumbers.get(i);
            }
        }

        return BaseElement.ElementNotPresent;
    }

    @Override
    void resetError() {
        m_Shared.resetError();
    }

    @Override
    void onChanged() {
        logger.trace("{}: onChanged()", m_Name); //$NON-NLS-1$
        m_LabelsRetrieved = false;
        int requestNr = m_Shared.reset();
        logger.info("{}: wrapped.getLabels(reqnr:{})", m_Name, requestNr); //$NON-NLS-1$
        m_Wrapped.getLabels(requestNr);
    }

    @Override
    boolean isInteger() {
        return false;
    }

    @Override
    void realizeLabels(int requestNr) {
        // Unused reserved slots go back to the session: 24 slots reserved for 10 names return 14 ×
        // 24 = 336 bytes. The pending lists stay until renumber.
        if (m_NewElementNames.isEmpty()) {
            return;
        }

        logger.debug("{}: realizeLabels", m_Name); //$NON-NLS-1$
        int unused = m_reservedSize - m_NewElementNames.size();
        m_TemporaryElementNumbers.ensureCapacity(m_NewElementNames.size());
        m_Session.returnBufferSize(unused * SINGLE_SIZE);
        m_reservedSize = m_NewElementNames.size();

        String[] stringnewnames = new String[m_NewElementNames.size()];
        m_NewElementNames.toArray(stringnewnames);

        m_Wrapped.sendNewLabels(requestNr, stringnewnames);
    }

    /**
     * Ordinals below 1 give ElementNotPresent; pending inserts or deletes are flushed before
     * lookup.
     */
    int ordToElNr(int ord) throws InternalException {
        if (ord < 1) {
            return BaseElement.ElementNotPresent;
        }
        if (m_ActiveDeletes || m_ActiveInserts) {
            m_Session.flushAll(true, -1);
        }
        internalGetLabels();
        return m_Shared.ordToElNr(ord);
    }

    int elNrToOrd() throws InternalException {
        // check if we need to flush !
        if (m_ActiveDeletes || m_ActiveInserts) {
            m_Session.flushAll(true, -1);
        }
        return elNrToOrd(s_StackElement.value);
    }

    int elNrToOrd(int elNr) throws InternalException {
        // Invalid numbers give -1 without consulting the shared data.
        if (!validElnr(elNr)) {
            return -1;
        }
        return m_Shared.elNrToOrd(elNr);
    }

    /**
     * Each pending temporary -k fills slot k of the renumber array with its real number, so
     * temporary -4 with nrs[i] = 120 sets renumberarray[4] = 120. If the session has no array for
     * this request nothing changes and the pending lists remain.
     */
    void renumber(int requestNr, int[] nrs) {
        logger.trace("{}: renumber(reqNr :{} ) ", m_Name, requestNr); //$NON-NLS-1$

        int size = nrs.length;
        assert m_TemporaryElementNumbers.size() == size;
        assert m_NewElementNames.size() == size;

        int[] renumberarray = m_Session.getRenumberArray(requestNr);

        if (renumberarray != null) {
            for (int i = 0; i < size; ++i) {
                int pos = m_TemporaryElementNumbers.get(i);
                assert pos < 0;
                renumberarray[-pos] = (nrs[i]);
            }
            // Every set in this space converts its stored temporaries with the filled array.
            for (BaseSet bs : m_Sets) {
                ((BaseLabelSet) bs).renumber(renumberarray);
            }
            m_NewElementNames.clear();
            m_TemporaryElementNumbers.clear();
            m_LastStepSize = START_STEP;
            m_reservedSize = 0;

            m_Session.renumbered(requestNr, size);
        }
    }

    @Override
    boolean obtainElement(String label) throws InternalException {
        if ("".equals(label)) {
            m_Shared.localError(IxvovexMessageCode.AM_InvalidUse, "Empty string is not a valid label."); //$NON-NLS-1$
            throw new InternalException();
        }
        internalGetLabels();

        int tmp = m_Shared.getElement(label);
        if (tmp != BaseElement.ElementNotPresent) {
            setStoredElement(tmp);
            return false;
        }
        for (int i = 0; i < m_NewElementNames.size(); i++) {
            if (m_NewElementNames.get(i).toLowerCase().equals(label.toLowerCase())) {
                setStoredElement(m_TemporaryElementNumbers.get(i));
                return false;
            }
        }

        setStoredElement(newElement(label));
        return true;
    }

    /**
     * When pending labels fill the reservation, room is added in doubling steps: the first label
     * reserves 8 slots (192 bytes) and moves the step to 16, and the ninth adds 16 more for 24 in
     * total.
     */
    int newElement(String newlabel) throws InternalException {
        logger.trace("{}: newElement({})", m_Name, newlabel); //$NON-NLS-1$
        // make sure enough memory is allocated or reserved
        if (m_NewElementNames.size() >= m_reservedSize) {
            logger.debug("{}: reserve memory", m_Name); //$NON-NLS-1$
            if (!m_Session.reserveBuffer(SINGLE_SIZE * (m_NewElementNames.size()), SINGLE_SIZE * (m_LastStepSize))) {
                assert m_LastStepSize == START_STEP;
                logger.debug("{}: reserve memory", m_Name); //$NON-NLS-1$
                // fall back to reserving only the next step
                m_Session.reserveBuffer(SINGLE_SIZE * m_LastStepSize);
            }
            m_reservedSize += m_LastStepSize;
            m_NewElementNames.add(newlabel);
            m_LastStepSize <<= 1;
        } else {
            // we have an available buffer
            m_NewElementNames.add(newlabel);
        }

        int elnr = m_Session.temporaryElementNr();
        m_TemporaryElementNumbers.add(elnr);
        return elnr;
    }

    /**
     * Labels are processed in batches that stop when inserted bytes or new-label bytes reach
     * getMaxTransmitSize() or their sum reaches getMaxBufferSize(). Each label adds Size.INT to
     * the insert bytes, and unknown labels also add SINGLE_SIZE to the new-label bytes.
     */
    void setLabels(BaseLabelSet set, boolean clearFirst, String... labels) throws InternalException {
        assert set.getElementSpace() == this;

        final int maxBufSize = m_Session.getConfig().getMaxBufferSize();
        final int maxTransmitSize = m_Session.getConfig().getMaxTransmitSize();
        assert m_Session.getBufferSize() == 0;
        try {

            int l = 0;
            while (l < labels.length) {
                int newlabelbytes = 0;
                int insertbytes = 0;
                internalGetLabels();
                while ((insertbytes < maxTransmitSize) && (newlabelbytes < maxTransmitSize) && (insertbytes + newlabelbytes < maxBufSize) && (l != labels.length)) {
                    String label = labels[l++];
                    if ("".equals(label)) {
                        m_Shared.localError(IxvovexMessageCode.AM_InvalidUse, "Empty string is not a valid label."); //$NON-NLS-1$
                        // The empty-label error ends the call at once, after any earlier batches
                        // have already been sent.
                        return;
                    }

                    int elnr = m_Shared.getElement(label);
                    if (elnr != BaseElement.ElementNotPresent) {
                        // Known labels go directly into the set's real inserts, new ones into its
                        // temporary inserts under a fresh temporary number.
                        set.m_RealInserts.put(elnr, true);
                        insertbytes += Size.INT;
                    } else {
                        m_NewElementNames.add(label);
                        elnr = m_Session.temporaryElementNr();

                        m_TemporaryElementNumbers.add(elnr);
                        set.m_TempInserts.put(elnr, true);
                        insertbytes += Size.INT;
                        newlabelbytes += SINGLE_SIZE;
                    }
                }

                m_Session.waitForFlushes();
                if (m_NewElementNames.size() > 0) {
                    String[] stringnewnames = new String[m_NewElementNames.size()];
                    m_NewElementNames.toArray(stringnewnames);
                    // New labels must be realized and renumbered before the batch's inserts are
                    // flushed.
                    m_Session.prepareRenumberArray();
                    m_Wrapped.sendNewLabels(m_Session.getCurrentRequestNr(), stringnewnames);
                    m_Session.waitForRealizeLabels();
                }

                set.flushInserts(m_Session.getCurrentRequestNr(), clearFirst, null);
                // Only the first batch may clear the set.
                clearFirst = false;
            }
            m_Session.waitForFlushes();
        } catch (Session.FlushException ex) {
            m_Session.handleFlushErrors();
        }

    }

    @Override
    boolean validElnr(int elnr) throws InternalException {
        internalGetLabels();
        if (elnr >= 0 && elnr < m_nrLabels) {
            // An array slot whose label is empty counts as invalid; negative numbers are valid
            // only while still pending.
            return !m_Shared.m_arrayLabels[elnr].isEmpty();
        } else if (elnr < 0) {
            return m_TemporaryElementNumbers.contains(elnr);
        }
        return false;
    }

    @Override
    void clearBuffers() {
        super.clearBuffers();
        // Pending labels and reservation counters are reset to their starting state.
        m_NewElementNames.clear();
        m_TemporaryElementNumbers.clear();
        m_reservedSize = 0;
        m_LastStepSize = START_STEP;
    }

    void deactivateElement(int elnr) throws InternalException {
        // Labels are loaded before deactivation so the shared data is current.
        internalGetLabels();

        m_Shared.deactivateElement(elnr);
    }

    @Override
    boolean rootSetDeleted(int elnr) {
        return m_LabelRootSet.isDeleted(elnr);
    }
}
