/*
 * Walks the integer root set by counting an element number upward to END_ELEM, without touching
 * stored labels. The position lives in m_CurrentElement. element() copies it into one reused
 * IntElement and returns the same ConstElement wrapper each time, while getElement copies it into
 * an element the caller supplies. lowerBound jumps to an element number, and lowerBoundLabel jumps
 * to an integer label.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IntegerRootSetIterator extends BaseSetIterator
{
    private static Logger logger = LoggerFactory.getLogger(IntegerRootSetIterator.class);

    private int m_CurrentElement;

    IntegerRootSetIterator(IntegerRootSet parent)
    {
        super(parent, new ErrorHandler(parent.m_Session,"Integers"));
        // Starting at 1, one below the first element number, makes the first next() land on
        // element 2. This start value also equals FIRST_ORD, which toString uses to detect the
        // before-first state.
        m_CurrentElement = IntegerElementSpace.FIRST_ELEM - 1;
        m_Element = new IntElement(parent, true);
        m_ElementWrapper = new ConstElement(m_Parent.m_Session, m_Element);
    }

    @Override
    public void reset()
    {
        logger.debug("Integers: reset()");
        setRunning();
        m_CurrentElement = IntegerElementSpace.FIRST_ELEM - 1;
    }

    @Override
    public boolean next()
    {
        logger.trace("Integers: next()");
        try {
            if (m_ItStat == IS_ATEND)
                m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Iterator already at end!");
            m_CurrentElement++;
            // next() returns true for elements 2 through 2147483641. When the counter reaches
            // 2147483642, it sets the status to at end and returns false.
            if (m_CurrentElement < IntegerElementSpace.END_ELEM)
                return true;
            else {
                m_ItStat = IS_ATEND;
                return false;
            }
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
            return false;
        }
    }

    @Override
    int cyclicNextElNr()
    { return 0; }

    public boolean lowerBound(IElement pos)
    {
        logger.trace("Integers: lowerBound({})", pos);
        // The element number is taken as is, with no lower-bound check; only END_ELEM decides
        // between running and at end.
        m_CurrentElement = ((BaseElement)pos).getElementNr();
        boolean ret = (m_CurrentElement < IntegerElementSpace.END_ELEM);
        if (!ret)
            m_ItStat = IS_ATEND;
        else
            m_ItStat = IS_RUNNING;
        return ret;
    }

    @Override
    public void getElement(IElement pos)
    {
        logger.trace("Integers: getElement()");
        try {
            // Positions before the first next(), or at and past the end, are rejected, so the
            // start value 1 is never handed out.
            if ((m_CurrentElement < IntegerElementSpace.FIRST_ELEM) || (m_CurrentElement >= IntegerElementSpace.END_ELEM))
                m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "Not currently on position.");
            ((BaseElement)pos).setElementNr(m_CurrentElement);
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public IElement element()
    {
        logger.trace("Integers: element()");
        try {
            if ((m_CurrentElement < IntegerElementSpace.FIRST_ELEM) || (m_CurrentElement >= IntegerElementSpace.END_ELEM))
                m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "Not currently on position.");
            // The same m_Element is overwritten on each call, so a wrapper returned earlier shows
            // the newest position.
            m_Element.setElementNr(m_CurrentElement);
            return m_ElementWrapper;
        } catch (InternalException ex) {
            m_ErrorHandler.handleException(ex);
            return null;
        }
    }

    public boolean lowerBoundLabel(String label)
    {
        logger.trace("Integers: lowerBoundLabel({})", label);
        m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "Label type is integer.");
        return false;
    }

    public boolean lowerBoundLabel(int pos)
    {
        logger.trace("Integers: lowerBoundLabel({})", pos);
        // The sum is formed in long and clamped to END_ELEM, so a large label cannot wrap. Label 0
        // gives element 1073741822 and true, while Integer.MAX_VALUE clamps to 2147483642 and
        // gives false.
        m_CurrentElement = (int)Math.min((long)pos + IntegerElementSpace.IE_OFFSET, IntegerElementSpace.END_ELEM);
        setRunning();
        // Labels below -1073741820 fall before the first element, so the iterator is placed on
        // element 2 and reports true.
        if (m_CurrentElement < IntegerElementSpace.FIRST_ELEM) {
            m_CurrentElement = IntegerElementSpace.FIRST_ELEM;
            return true;
        }
        boolean ret = (m_CurrentElement < IntegerElementSpace.END_ELEM);
        if (!ret)
            m_ItStat = IS_ATEND;
        return ret;
    }

    @Override
    public String toString()
    {
        switch (m_ItStat)
        {
            case IS_RUNNING:
                // A running iterator still at its start value 1 has not been advanced, so it
                // prints as before first instead of calling element().
                if (m_CurrentElement == IntegerElementSpace.FIRST_ORD)
                    return "Integers(before first)";
                return ("Integers@"+element().toString());
            case IS_OUTOFDATE:
                return "Integers(out of date)";
            case IS_ATEND:
                return "Integers(at end)";
            default:
                return "";
        }
    }
}
