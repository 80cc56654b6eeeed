/*
 * Represents the read-only root set of all integers over IntegerElementSpace, answering
 * membership, cardinality and ordinal questions by arithmetic instead of stored elements. Each
 * public mutator logs the call and reports an invalid-use error through directError. The internal
 * label-adding methods report it through localError and return -1. Iterators it creates are
 * registered in m_Iterators and step through element numbers directly.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IntegerRootSet extends BaseSet
{
    private static Logger logger = LoggerFactory.getLogger(IntegerRootSet.class);

    public IntegerRootSet(Session session, IntegerElementSpace es)
    {
        super(null, session, "Integers");
        // inSet and elnrToOrd rely on m_ElementSpace being set here.
        m_ElementSpace = es;
        m_ReadOnly = true;
        m_ReadOnlyDomain = this;
    }

    @Override
    void init()
    { assert false; } // should never be called.

    @Override
    void dataAvailable()
    {}

    @Override
    public BaseSetIterator internalCreateIterator()
    {
        logger.info("{}: createIterator()", m_Name);
        IntegerRootSetIterator ret = new IntegerRootSetIterator(this);
        m_Iterators.add(ret);
        return ret;
    }

    @Override
    public int getCardinality()
    {
        logger.trace("{}: getCardinality", m_Name);
        // The cardinality is the fixed constant 2147483640, not a count of stored elements.
        return IntegerElementSpace.CARD;
    }

    @Override
    public boolean inSet(int elnr) throws InternalException
    { return m_ElementSpace.validElnr(elnr); }

    @Override
    public IElement createElement()
    {
        logger.trace("{}: createElement()", m_Name);
        return new IntElement(this,false);
    }

    @Override
    void addRealChildElement()
    {}

    @Override
    public boolean contains(int label)
    {
        logger.trace("{}: findLabel", m_Name);
        try {
            // The label is shifted by IE_OFFSET in int arithmetic. Labels from -1073741820 to
            // 1073741819 land in range and give true, for example 0 becomes 1073741822. Labels
            // outside that span either pass the bound or wrap negative, and give false.
            return inSet(label + IntegerElementSpace.IE_OFFSET);
        } catch (InternalException ex) {
            assert false;
            return false;
        }
    }

    /**
     * Ordinals start at 1 and element numbers at 2, so ordinal 1 maps to element 2.
     */
    @Override
    int ordToElNr(int ord)
    { return ord + IntegerElementSpace.OE_OFFSET; }

    @Override
    int elnrToOrd() throws InternalException
    {
        int elnr = getStoredElement();
        // Element 2 gives ordinal 1, and any element number outside the valid range gives -1.
        return (m_ElementSpace.validElnr(elnr))?(elnr - IntegerElementSpace.OE_OFFSET):-1;
    }

    @Override
    boolean checkInSetForWrite(int elem)
    { assert false; return true; }

    /**
     * Used by every public mutator, all of which report through directError rather than
     * localError.
     */
    private void readOnlyError()
    { m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "The integer root set is readonly."); }
    
    @Override
    public void empty()
    {
        logger.trace("{}: empty", m_Name);
        readOnlyError();
    }

    @Override
    public void add(int label)
    {
        logger.trace("{}: addLabel({})", m_Name, label);
        readOnlyError();
    }

    @Override
    public void add(String label)
    {
        logger.trace("{}: addLabel({})", m_Name, label);
        readOnlyError();
    }

    @Override
    int internalAddLabel(String label) throws InternalException
    {
        // The -1 is returned only if localError returns normally.
        m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "The integer root set is readonly.");
        return -1;
    }

    @Override
    public int internalAddLabel(int label) throws InternalException
    {
        m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "The integer root set is readonly.");
        return -1;
    }

    @Override
    public void add(IElement elem)
    {
        logger.trace("{}: addElement({})", m_Name, elem);
        readOnlyError();
    }

    @Override
    public void remove(int label)
    {
        logger.trace("{}: deleteLabel({})", m_Name, label);
        readOnlyError();
    }

    @Override
    public void remove(String label)
    {
        logger.trace("{}: deleteLabel({})", m_Name, label);
        readOnlyError();
    }

    @Override
    public void remove(IElement elem)
    {
        logger.trace("{}: deleteElement({})", m_Name, elem);
        readOnlyError();
    }

    @Override
    void emptyRecursive()
    { assert false; }
    
    @Override
    public void appendLabels(String... labels)
    {
        logger.trace("{}: appendLabels( String...)", m_Name);
        readOnlyError();
    }

    @Override
    public void setLabels(String... labels)
    {
        logger.trace("{}: setLabels( String...)", m_Name);
        readOnlyError();
    }

    @Override
    public void appendLabels(int... labels)
    {
        logger.trace("{}: appendLabels( Integer...)", m_Name);
        readOnlyError();
    }

    @Override
    public void setLabels(int... labels)
    {
        logger.trace("{}: setLabels( Integer...)", m_Name);
        readOnlyError();
    }

    @Override
    void getElements() throws InternalException
    { throw new UnsupportedOperationException("Not supported yet."); }    
}
