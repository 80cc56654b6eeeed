/*
 * Exposes a scalar element-valued data item whose range is a set of integers, converting between
 * integer labels and element numbers. A write either adds the label to the range, or shifts it
 * with IntegerElementSpace.IE_OFFSET and checks that the range holds it. It then passes the
 * element number to internalSetElementNumber. A read returns the integer label held in the shared
 * m_ElementValue, which m_ValueWrapper wraps.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntElementScalarDataView extends ElementScalarDataView
{
    private static Logger logger = LoggerFactory.getLogger(IntElementScalarDataView.class);

    IntElementScalarDataView(IData wrapped, MultiDimAdmin mda, Filter filter)
    {
        super(wrapped, mda, filter);
        // The wrapper on the next line wraps this same instance, so each value written into
        // m_ElementValue is seen through m_ValueWrapper.
        m_ElementValue = new IntElement(m_Range, true);
        m_ValueWrapper = new ConstElement(m_Session, m_ElementValue);
    }

    @Override
    protected void internalSetIntValue(int value, boolean bIfElementParameterInsertElemIntoRange) throws InternalException
    {
        logger.trace("{}: internalSetIntValue({})", m_LogName, value);
        final int elem;
        if (bIfElementParameterInsertElemIntoRange)
            elem = m_Range.internalAddLabel(value);
        else {
            // Without insertion, the label is shifted into element-number space: label 3 becomes 3
            // + 1073741822 = 1073741825. A label that the range does not hold is reported as a
            // runtime error.
            elem = value + IntegerElementSpace.IE_OFFSET;
            if (!m_Range.inSet(elem))
                m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "The element '"+value+"' is not in the set '"+m_Range.getName()+"'.");
        }
        internalSetElementNumber(elem);
    }

    @Override
    protected int internalGetIntValue()
    {
        logger.trace("{}: internalGetIntValue()", m_LogName);
        return m_ElementValue.getIntLabel();
    }

    @Override
    public IElement createElementValue()
    {
        logger.trace("{}: createElementValue()", m_LogName);
        // Each call returns a fresh element on the same range, separate from the view's own
        // m_ElementValue.
        return new IntElement(m_Range, false);
    }

    @Override
    String valuetype()
    {
        return "integer element";
    }
}
