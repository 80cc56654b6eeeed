/*
 * Iterates a list of element numbers by position, with m_CurrentPosition starting at -1. reset
 * flushes pending changes, reloads the parent's list and returns to before-first. next and the
 * element accessors reject out-of-date or at-end states through the error handler. cyclicNextElNr
 * wraps around, and lowerBound uses a binary search to land on the first element not below a given
 * element number.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.list.IntArrayList;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class BaseSubSetIterator extends BaseSetIterator {

    private static Logger logger = LoggerFactory.getLogger(BaseSubSetIterator.class);

    protected IntArrayList m_Elements;

    BaseSubSetIterator(IntArrayList data, BaseSet parent, ErrorHandler errorHandler) {
        super(parent, errorHandler);
        m_Elements = data;
    }

    @Override
    void dtor() {
        m_Elements = null;
        super.dtor();
    }

    @Override
    public void reset() {
        logger.debug("{}: reset()", m_Parent.m_Name);
        try {
            // Pending inserts or deletes would otherwise be missing from the reloaded list.
            if (m_Parent.m_ElementSpace.hasDelete() || !m_Parent.m_TempInserts.isEmpty()
                    || !m_Parent.m_RealInserts.isEmpty())
                m_Parent.m_Session.flushAll(true, -1);
            m_Parent.getElements();
            m_Elements = m_Parent.m_Elements;
            m_CurrentPosition = -1;
            m_ItStat = IS_RUNNING;
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public boolean next() {
        logger.trace("{}: next()", m_Parent.m_Name);
        try {
            if (m_ItStat == IS_OUTOFDATE)
                m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "Iterator out of date.");
            if (m_ItStat == IS_ATEND)
                m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse,
                        "Iterator already at end!");

            // From -1 the first call moves to position 0; running past the last element switches
            // the state to at end.
            boolean ret = ++m_CurrentPosition < m_Elements.size();
            if (!ret)
                m_ItStat = IS_ATEND;
            return ret;
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
            return false;
        }
    }

    @Override
    int cyclicNextElNr() {
        // Returns 0 at the wrap point and goes back to before-first. Example: for [3, 7]
        // successive calls give 3, 7, 0, 3.
        if (++m_CurrentPosition == m_Elements.size()) {
            m_CurrentPosition = -1;
            return 0;
        }
        return m_Elements.get(m_CurrentPosition);
    }

    public boolean lowerBound(IElement pos) {
        logger.trace("{}: lowerBound({})", m_Parent.m_Name, pos);
        // Clears any earlier out-of-date or at-end state before searching.
        m_ItStat = IS_RUNNING;
        int elem = ((BaseElement) pos).getElementNr();
        return searchElNr(elem);
    }

    @Override
    public void getElement(IElement pos) {
        logger.trace("{}: getElement", m_Parent.m_Name);
        try {
            if (m_CurrentPosition < 0 || m_CurrentPosition >= m_Elements.size())
                m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse,
                        "Not currently on position.");
            if (m_ItStat == IS_OUTOFDATE)
                m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "Iterator out of date.");
            ((BaseElement) pos).setElementNr(m_Elements.get(m_CurrentPosition));
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public IElement element() {
        logger.trace("{}: element", m_Parent.m_Name);
        try {
            if (m_CurrentPosition < 0 || m_CurrentPosition >= m_Elements.size()) {
                m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse,
                        "Not currently on position.");
                return m_ElementWrapper;
            }
            if (m_ItStat == IS_OUTOFDATE) {
                m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "Iterator out of date.");
                return m_ElementWrapper;
            }
            // The shared m_Element is overwritten and the same wrapper object is returned on every
            // call, so earlier results change as the iterator moves.
            m_Element.setElementNr(m_Elements.get(m_CurrentPosition));
            return m_ElementWrapper;
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
            return null;
        }
    }

    // Binary search: positions the iterator on the first element not less than elem.
    boolean searchElNr(int elem) {
        // An empty list puts the iterator at end. Example: in [2, 5, 9] searching for 6 checks 5,
        // then 9, and lands on position 2; searching for 10 runs past 9 and ends at end, returning
        // false.
        int len = m_Elements.size();
        if (len == 0) {
            m_ItStat = IS_ATEND;
            return false;
        }
        int lo = 0;
        int hi = len - 1;
        int mid = (lo + hi) / 2;

        for (;;) {
            if (m_Elements.get(mid) == elem) {
                m_CurrentPosition = mid;
                return true;
            }
            if (m_Elements.get(mid) > elem) {
                // hi has crossed lo, so mid is the smallest element greater than elem.
                if ((hi = mid - 1) < lo) {
                    m_CurrentPosition = mid;
                    return true;
                }
            } else {
                if ((lo = mid + 1) > hi) {
                    // Every element is below elem; the next position is used if one exists,
                    // otherwise the iterator is at end.
                    if (mid < len - 1) {
                        m_CurrentPosition = mid + 1;
                        return true;
                    } else {
                        m_ItStat = IS_ATEND;
                        return false;
                    }
                }
            }
            mid = (lo + hi) / 2;
        }
    }

}
