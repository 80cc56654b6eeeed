/*
 * Abstract iterator over a BaseSet that tracks one of three states: running, out of date, or at
 * end. The parent's onChanged moves every iterator into the out-of-date state. Element creation
 * and compatibility checks are delegated to the parent set, and close hands the iterator back to
 * the parent, which destroys it and releases its reference.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.ISetIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class BaseSetIterator implements ISetIterator {

    private static Logger logger = LoggerFactory.getLogger(BaseSetIterator.class);

    static final int IS_RUNNING = 0;
    static final int IS_OUTOFDATE = 1;
    static final int IS_ATEND = 2;

    protected BaseSet m_Parent;
    protected ErrorHandler m_ErrorHandler;
    /**
     * One of IS_RUNNING, IS_OUTOFDATE or IS_ATEND; toString and subclass accessors branch on it.
     */
    protected int m_ItStat = IS_RUNNING;
    protected Element m_Element = null;
    protected ConstElement m_ElementWrapper = null;

    /**
     * -1 means the iterator stands before the first element.
     */
    protected int m_CurrentPosition = -1;

    BaseSetIterator(BaseSet parent, ErrorHandler errorHandler) {
        m_Parent = parent;
        m_ErrorHandler = errorHandler;
    }

    void dtor() {
        m_Parent = null;
        m_ErrorHandler = null;
        m_Element = null;
    }

    @Override
    public void close() {
        logger.info("{}: close()", m_Parent.m_Name);
        // The parent calls dtor, so m_Parent is null once this returns.
        m_Parent.removeIterator(this);
    }

    @Override
    public String toString() {
        switch (m_ItStat) {
            case IS_RUNNING:
                if (m_CurrentPosition < 0)
                    return m_Parent.m_Name + "(before first)";
                return m_Parent.m_Name + "@" + element().toString();
            case IS_OUTOFDATE:
                return m_Parent.m_Name + "(out of date)";
            case IS_ATEND:
                return m_Parent.m_Name + "(at end)";
        }
        return "";
    }

    void setOutOfDate() {
        m_ItStat = IS_OUTOFDATE;
    }

    void setRunning() {
        if (m_ItStat != IS_RUNNING) {
            logger.trace("{}: setRunning()", m_Parent.m_Name);
            m_ItStat = IS_RUNNING;
        }
    }

    @Override
    public IElement createElement() {
        logger.trace("{}: createElement()", m_Parent.m_Name);
        return m_Parent.createElement();
    }

    @Override
    public boolean elementCompatible(IElement element) {
        logger.trace("{}: elementCompatible()", m_Parent.m_Name);
        return m_Parent.elementCompatible(element);
    }

    abstract int cyclicNextElNr();

}
