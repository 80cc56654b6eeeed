/*
 * A handle to one element of a set, stored as an element number with a lazily computed ordinal.
 * Labels are resolved to numbers through the set's root element space, and ordinals through
 * ordToElNr. Integer labels are always rejected, since this class treats its set as no subset of
 * Integers. Public methods catch InternalException and pass it to the ErrorHandler, then return a
 * neutral result. Handles not created inside a tuple are registered with the session, and close
 * unregisters only those.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Element extends BaseElement
{

    private static Logger logger = LoggerFactory.getLogger(Element.class);
    BaseSet m_Set;
    protected ErrorHandler m_ErrorHandler;
    /**
     * Cached ordinal, where -1 means not yet computed. Code that changes m_ElementNr resets it,
     * except setOrdinal, which stores the given ordinal.
     */
    protected int m_Ordinal = -1;
    /**
     * False for elements created inside a tuple. Such elements are neither registered with the
     * session nor unregistered by close.
     */
    private final boolean m_Register;

    Element(BaseSet set, boolean inTuple)
    {
        logger.trace("set {}: ctor element()", set.m_Name);
        m_Set = set;
        // Every constructed element raises the set's reference count.
        m_Set.increaseRefCnt();
        m_ErrorHandler = new ErrorHandler(m_Set.m_Session, m_Set.m_Name);
        m_Register = !inTuple;
        if (m_Register)
        {
            m_Set.m_Session.registerElement(this);
        }
    }

    Element(BaseSet set)
    {
        this(set, false);
    }

    void dtor()
    {
        m_Set = null;
        m_ErrorHandler = null;
    }

    @Override
    public IElement clone()
    {
        try
        {
            if (!validNumber())
            {
                m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Invalid element.");
            }
            // The copy uses the single-argument constructor, so it is always registered with the
            // session even when this element is not. Its ordinal starts at -1 and is computed
            // again when needed.
            Element ret = new Element(m_Set);
            ret.m_ElementNr = m_ElementNr;
            return ret;
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
            return null;
        }
    }

    @Override
    BaseSet getSet()
    {
        return m_Set;
    }

    @Override
    public void setLabel(String label)
    {
        logger.trace("setLabel({})", label);
        try
        {
            // An empty string clears the element instead of being looked up as a label.
            if (label.equals(""))
            {
                setEmpty();
            } else
            {
                internalSetLabel(label);
            }
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void setIntLabel(int label)
    {
        logger.trace("setIntLabel({})", label);
        try
        {
            internalSetLabel(label);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void setOrdinal(int ord)
    {
        logger.trace("setOrdinal({})", ord);
        m_Ordinal = ord;

        try
        {
            m_ElementNr = m_Set.ordToElNr(ord);
            if (m_ElementNr == ElementNotPresent)
            {
                // The message depends on the sign: a positive ordinal past the end reports a set
                // that is too small, while 0 or a negative ordinal reports misuse.
                if (ord > 0)
                {
                    m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "Set contains less than " + ord + " elements.");
                } else
                {
                    m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Ordinals must be positive.");
                }
            }
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public String getLabel()
    {
        logger.trace("getLabel()");
        try
        {
            if (!validNumber())
            {
                m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Element is not assigned.");
            }
            return m_Set.getElementSpace().getLabel(m_ElementNr);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
            return null;
        }
    }

    @Override
    public int getIntLabel()
    {
        logger.trace("getIntLabel()");
        // Always reports an error and returns 0, because integer labels are not supported here.
        m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "Set is no subset of Integers.");
        return 0;
    }

    @Override
    public int getOrdinal()
    {
        logger.trace("getOrdinal()");
        try
        {
            if (!validNumber())
            {
                m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Element is not assigned.");
            }
            // The ordinal is computed only on first use. The element is stored in the set, then
            // elnrToOrd is asked for its position, and the result is kept until the element number
            // changes.
            if (m_Ordinal == -1)
            {
                m_Set.setStoredElement(m_ElementNr);
                m_Ordinal = m_Set.elnrToOrd();
            }
            return m_Ordinal;
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
            return -1;
        }
    }

    @Override
    public void setEmpty()
    {
        logger.trace("setNilElement()");
        // NoElement is the empty element; isEmpty tests exactly for it.
        m_ElementNr = NoElement;
        m_Ordinal = -1;
    }

    @Override
    public boolean isEmpty()
    {
        logger.trace("isNilElement");
        return m_ElementNr == NoElement;
    }

    @Override
    public boolean check_setLabel(String label)
    {
        logger.trace("check_setLabel({})", label);
        m_Ordinal = -1;
        try
        {
            // Unlike setLabel, an unknown label or an element outside the set is only reported
            // through the result, not raised as an error.
            m_ElementNr = m_Set.getElementSpace().getElement(label);
            if (m_ElementNr == ElementNotPresent)
            {
                return false;
            } else
            {
                return isElementInSet();
            }
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
            return false;
        }
    }

    @Override
    public boolean check_setIntLabel(int label)
    {
        logger.trace("check_setIntLabel({})", label);
        // Always false, since integer labels cannot be set here.
        return false;
    }

    @Override
    public boolean check_setOrdinal(int ord)
    {
        logger.trace("check_setOrdinal({})", ord);
        try
        {
            m_Ordinal = ord;
            // m_Ordinal is kept even when no element is found, so it can hold an ordinal that has
            // no element.
            m_ElementNr = m_Set.ordToElNr(ord);
            if (m_ElementNr != ElementNotPresent)
            {
                return true;
            }
            return false;
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
            return false;

        }
    }

    @Override
    public void nocheck_setLabel(String label)
    {
        logger.trace("nocheck_setLabel({})", label);
        m_Ordinal = -1;
        try
        {
            // The label only has to exist in the root set; whether it is in this subset is not
            // checked.
            m_ElementNr = m_Set.getElementSpace().getElement(label);
            if (m_ElementNr == ElementNotPresent)
            {
                m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "The label '" + label + "' does not exist in the root set.");
            }
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void nocheck_setIntLabel(int label)
    {
        logger.trace("nocheck_setIntLabel({})", label);
        m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, String.format("Setting %d: Set is no subset of Integers.", label));
    }

    @Override
    public void add(String label)
    {
        logger.trace("addLabel({})", label);
        try
        {
            internalAddLabel(label);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void add(int label)
    {
        logger.trace("addLabel({})", label);
        try
        {
            internalAddLabel(label);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    public void close()
    {
        logger.trace("set {}: element close()", m_Set.m_Name);
        try
        {
            if (m_Register)
            {
                // The session is looked up before internalClose runs and is then used to
                // unregister this handle.
                Session ses = m_Set.m_Session;
                m_Set.internalClose();
                ses.closeElement(this);
            }
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }

    @Override
    int getElementNr()
    {
        return m_ElementNr;
    }

    @Override
    void setElementNr(int element)
    {
        // The cached ordinal is kept when the same number is assigned again.
        if (element != m_ElementNr)
        {
            m_ElementNr = element;
            m_Ordinal = -1;
        }
    }

    void internalSetLabel(String label) throws InternalException
    {
        m_Ordinal = -1;
        m_ElementNr = m_Set.getElementSpace().getElement(label);
        // Two checks follow: the label must exist in the root element space, and the element must
        // also belong to this set.
        if (m_ElementNr == ElementNotPresent)
        {
            m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "The label '" + label + "' does not exist in the root set.");
        } else if (!m_Set.inSet(m_ElementNr))
        {
            m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "The element '" + label + "' is not in the set.");
        }
    }

    void internalSetLabel(int label) throws InternalException
    {
        m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, String.format("Setting %d: Set is no subset of Integers.", label));
    }

    boolean isElementInSet() throws InternalException
    {
        return m_Set.inSet(m_ElementNr);
    }

    void internalAddLabel(String label) throws InternalException
    {
        m_Ordinal = -1;
        // The set adds the label and returns its element number. The ordinal is reset because the
        // number may have changed.
        m_ElementNr = m_Set.internalAddLabel(label);
    }

    void internalAddLabel(int label) throws InternalException
    {
        m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, String.format("Adding %d: Set is no subset of Integers.", label));
    }

    void assignLabel(String label) throws InternalException
    {
        // Both null and the empty string leave the element empty.
        if (label != null && !"".equals(label))
        {
            internalSetLabel(label);
        } else
        {
            setEmpty();
        }
    }

    void assignOtherElement(IElement source) throws InternalException
    {
        // The source must be compatible with this set and have a valid number. Its ordinal is not
        // copied, and the local cache is reset only if the number actually differs.
        if (!m_Set.elementCompatible(source))
        {
            m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "The elements are not compatible.");
        }
        BaseElement sourceimpl = (BaseElement) source;
        if (!sourceimpl.validNumber())
        {
            m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Invalid element.");
        }
        if (m_ElementNr != sourceimpl.getElementNr())
        {
            m_ElementNr = sourceimpl.getElementNr();
            m_Ordinal = -1;
        }
    }

    void renumber(int[] temporaryToNewElNrs)
    {
        // Non-negative numbers are permanent: they are kept unless the root set has deleted them,
        // in which case they become DeadElement. A valid negative number is temporary and is
        // looked up by its absolute value, so -3 maps to temporaryToNewElNrs[3].
        if (m_ElementNr >= 0)
        {
            if (m_Set.getElementSpace().rootSetDeleted(m_ElementNr))
            {
                m_ElementNr = DeadElement;
                m_Ordinal = -1;
            }
        } else if (validNumber())
        {
            m_ElementNr = temporaryToNewElNrs[-m_ElementNr];
            m_Ordinal = -1;
        }
    }

    @Override
    void reset()
    {
        m_ElementNr = UninitializedElement;
        m_Ordinal = -1;
    }

    @Override
    public boolean isReadonly()
    {
        return false;
    }

    @Override
    public String toString()
    {
        try
        {
            // The label is quoted. If getLabel throws, the exception message is returned instead.
            return "'" + getLabel() + "'";
        } catch (Exception e)
        {
            return e.getMessage();
        }
    }

    @Override
    public void copy(IElement source)
    {
        logger.trace("copy()");
        try
        {
            assignOtherElement(source);
        } catch (InternalException ex)
        {
            m_ErrorHandler.handleException(ex);
        }
    }
}
