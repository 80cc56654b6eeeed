/*
 * Adapts a wrapped RAPI IData object to the IDataView interface. It keeps a copy of an optional
 * filter, an error handler tied to the owning admin's session and name, and the set of iterators
 * opened on this view. A data change marks every registered iterator out of date, internalClose
 * shuts the filter and the iterators, and dtor drops the references. Reading the cardinality and
 * emptying the wrapped data are packaged as RapiCallCatch objects that also report their function
 * name.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IDataView;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class BaseView implements IDataView {
    private static Logger logger = LoggerFactory.getLogger(BaseView.class);

    MultiDimAdmin  m_Admin;
    Session m_Session;
    protected Filter m_Filter;
    protected int    m_Card = -1; // Cardinality as last reported by the wrapped data
    /**
     * Iterators opened on this view. The view calls dtor on each one it closes or removes, and
     * dtor sets this set to null, so no method that walks it may run after dtor.
     */
    protected HashSet<BaseViewIterator> m_Iterators = new HashSet<>();
    protected ErrorHandler  m_ErrorHandler;
    protected String        m_LogName;
    protected IData m_Wrapped;



    BaseView(IData wrapped, MultiDimAdmin admin, Filter f)
    {
        m_Wrapped = wrapped;
        m_Admin    = admin;
        m_Session = m_Admin.m_Session;
        m_ErrorHandler= new ErrorHandler(m_Session, m_Admin.m_Name);


        if (f != null) {
            m_Filter   = new Filter(f);
            // A filtered view's log name gets the admin's view count at construction as a suffix,
            // e.g. admin X holding two views gives X_2; an unfiltered view logs under the plain
            // admin name.
            m_LogName = m_Admin.m_Name + "_" + m_Admin.m_Views.size();
        } else {
            m_Filter = null;
            m_LogName = m_Admin.m_Name;
        }
    }

    @Override
    public String getName() {
        return m_Admin.getName();
    }

    void internalClose() throws InternalException {
        if (m_Filter != null) {
            m_Filter.close();
        }

        // Each iterator is told its parent closed before its own dtor runs, and the set is emptied
        // only after the loop.
        for(BaseViewIterator it: m_Iterators) {
            it.parentClosed();
            it.dtor();
        }
        m_Iterators.clear();
    }

    boolean removeIterator(BaseViewIterator it) throws InternalException {
        it.dtor();
        m_Iterators.remove(it);
        return true;
    }

    void dtor() throws InternalException {
        logger.trace("{}: dtor", m_LogName);
        m_Admin   = null;
        m_Filter  = null;
        for(BaseViewIterator it: m_Iterators) {
            it.dtor();
        }
        m_Iterators = null;
        m_ErrorHandler = null;
    }

    abstract void frontendSetEmpty();

    boolean onChanged(int dataVersion) {
        for(BaseViewIterator it: m_Iterators) {
            it.setOutOfDate(dataVersion);
        }
        return true;
    }

    class CardCall implements RapiCallCatch {
        @Override
        public void run(Status status) throws Exception {
            // Overwrites m_Card, which stays -1 until this call has run once.
            m_Card = m_Wrapped.getCardinality(status);
        }

        @Override
        public String getFuncName() {
            return "getCardinality";
        }
    }

    class EmptyCall implements RapiCallCatch {
        @Override
        public void run(Status status) throws Exception {
            logger.info("{}: wrapped.empty()", m_LogName);
            m_Wrapped.empty(status);
        }

        @Override
        public String getFuncName() {
            return "empty";
        }
    }

    String valuetype() {
        // Any value type not listed falls back to the generic text "value type".
        switch(getValueType()) {
            case vtDouble:
                return "double";
            case vtInteger:
                return "int";
            case vtString:
                return "string";
            case vtElement:
                return "element";
            default:
                return "value type";
        }
    }
}
