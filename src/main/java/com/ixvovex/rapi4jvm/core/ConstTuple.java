/*
 * Presents a TupleImpl as a read-only ITuple. Each level's element is wrapped once as a
 * ConstElement bound to the tuple's session. The methods that would change the tuple (close, copy
 * and setTuple) report AM_InvalidUse through the tuple's error handler and change nothing. Text
 * output, validity and clone are passed through to the wrapped TupleImpl.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.ITuple;
import com.ixvovex.aimmssdk.Tuple;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read-only tuple over a TupleImpl. The element wrappers are built once in the constructor and
 * returned on every access.
 */
class ConstTuple implements BaseTuple {
    private static Logger logger = LoggerFactory.getLogger(ConstTuple.class);

    /**
     * Holds one wrapper per level, indexed by level, with length m_Dimension.
     */
    private ConstElement m_ConstElements[];
    private TupleImpl m_Tuple = null;
    private int m_Dimension;

    public ConstTuple(TupleImpl tuple) {
        m_Tuple = tuple;
        // The dimension is read once here and used for all later bounds checks.
        m_Dimension = tuple.m_Dimension;
        m_ConstElements = new ConstElement[m_Dimension];
        for(int e=0; e<m_Dimension; e++) {
            m_ConstElements[e] = new ConstElement(tuple.m_Session, tuple.m_Elements[e]);
        }
    }

    @Override
    public IElement getElement(int level) {
        logger.trace("getElement");
        try {
            // Only the upper bound is checked. On the error path the method returns null.
            if (level < m_Dimension) {
              return m_ConstElements[level];
            } else {
                m_Tuple.m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse,
                        "The index is too high.");
            }
        } catch (InternalException ex) {
            // localError may raise InternalException, which is routed to the tuple's handler; the
            // caller still gets null.
            m_Tuple.m_ErrorHandler.handleException(ex);
        }
        return null;
    }

    @Override
    public String toString() {
        return m_Tuple.toString();
    }

    @Override
    public String toLogString() {
        return m_Tuple.toLogString();
    }

    private void readOnlyError() {
        // Reported through directError rather than localError. close, copy and setTuple all share
        // this same message.
        m_Tuple.m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse,
                "Cannot close a read only tuple.");
    }

    @Override
    public void close() {
        logger.trace("close");
        readOnlyError();
    }

    @Override
    public void copy(ITuple other) {
        logger.trace("copy");
        readOnlyError();
    }

    @Override
    public void setTuple(Tuple tup) {
        logger.trace("setTuple");
        readOnlyError();
    }

    @Override
    public boolean isReadonly() {
        // Always true, whatever state the wrapped tuple is in.
        return true;
    }

    @Override
    public BaseElement internalGetElement(int index) {
        logger.trace("internalGetElement");
        // Unlike getElement, the index is not checked here, so an out-of-range index fails at the
        // array access.
        return m_ConstElements[index];
    }

    @Override
    public int getDimension() {
         return m_Dimension;
    }

    @Override
    public boolean isValid() {
        // Validity follows the wrapped tuple, so a ConstTuple stops being valid when its TupleImpl
        // does.
        return m_Tuple.isValid();
    }

    @Override
    public ITuple clone() {
        // The result comes from the wrapped TupleImpl's clone, not from a new ConstTuple built
        // here.
        return m_Tuple.clone();
    }
}
