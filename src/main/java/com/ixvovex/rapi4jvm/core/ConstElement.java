package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;

class ConstElement extends BaseElement {
    ErrorHandler m_ErrorHandler;
    Element m_Element;

    ConstElement(Session session, Element element) {
        m_ErrorHandler = new ErrorHandler(session, element.m_Set.m_Name);
        m_Element = element;
    }

    private void readOnlyError() {
        m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse,
                "This element is readonly.");
    }

    @Override
    public boolean isReadonly() {
        return true;
    }

    @Override
    public IElement clone() {
        // Delegates to the wrapped element, so the result is whatever Element.clone produces and
        // carries no read-only wrapping from this class.
        return m_Element.clone();
    }

    @Override
    public void setLabel(String label) {
        readOnlyError();
    }

    @Override
    public void setIntLabel(int label) {
        readOnlyError();
    }

    @Override
    public void setOrdinal(int ord) {
        readOnlyError();
    }

    @Override
    public String getLabel() {
        return m_Element.getLabel();
    }

    @Override
    public String toString() {
        return m_Element.toString();
    }

    @Override
    public int getIntLabel() {
        return m_Element.getIntLabel();
    }

    @Override
    public int getOrdinal() {
        return m_Element.getOrdinal();
    }

    @Override
    public void setEmpty() {
        readOnlyError();
    }

    @Override
    public boolean isEmpty() {
        return m_Element.isEmpty();
    }

    @Override
    public boolean check_setLabel(String label) {
        readOnlyError();
        return false;
    }

    @Override
    public boolean check_setIntLabel(int label) {
        readOnlyError();
        return false;
    }

    @Override
    public boolean check_setOrdinal(int ord) {
        readOnlyError();
        return false;
    }

    @Override
    public void nocheck_setLabel(String label) {
        readOnlyError();
    }

    @Override
    public void nocheck_setIntLabel(int label) {
        readOnlyError();
    }

    @Override
    public void add(String label) {
        readOnlyError();
    }

    @Override
    public void add(int label) {
        readOnlyError();
    }

    @Override
    public void close() {
        readOnlyError();
    }

    @Override
    int getElementNr() {
        // Reads the wrapped element's number field directly rather than through a method call.
        return m_Element.m_ElementNr;
    }

    @Override
    void setElementNr(int element) {
        readOnlyError();
    }


    @Override
    BaseSet getSet() {
        return m_Element.m_Set;
    }

    @Override
    void reset() {
        readOnlyError();
    }

    @Override
    public void copy(IElement source) {
        readOnlyError();
    }
}
