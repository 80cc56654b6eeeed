/*
 * Iterates a zero-dimensional view with at most one position. next advances a counter against the
 * scalar view's cardinality, and value reads are forwarded to the scalar view only while on
 * position 0. The scalar view is either the parent itself or a separate view this iterator owns.
 * Ownership decides who closes it and whether the parent's close and change events are passed on
 * to it.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.ITuple;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
class ScalarViewIterator extends BaseViewIterator
{ //danger: this is a view on its own! uses m_Parent.
	private static Logger logger = LoggerFactory.getLogger(ScalarViewIterator.class);
	
    BaseView m_Parent;
    BaseScalarDataView m_ScalarView; //so we can copy its behaviour. In case m_Parent==m_ScalarView, be careful!
    int m_CurrentPosition = -1;
    TupleImpl m_Tuple;
    /**
     * True when the scalar view is a separate object from the parent; this iterator then closes it
     * and relays parent events to it.
     */
    boolean m_OwnsScalarView = false;

    public ScalarViewIterator(BaseView parent, BaseScalarDataView scalar)
    {
        m_Parent = parent;
        m_ScalarView = scalar;
        m_OwnsScalarView = m_Parent != m_ScalarView;
        m_Tuple =new TupleImpl(m_Parent.m_Session);
    }
    @Override
    public void close()
    {
        // A non-owning iterator removes itself from the parent's iterator list before closing.
        if (!this.m_OwnsScalarView)
            this.m_Parent.m_Iterators.remove(this);
        internalClose();
    }

    void internalClose()
    {
        if ( this.m_OwnsScalarView ) this.m_ScalarView.close();
        this.m_Tuple.close();
    }
    @Override
    public boolean tupleValid(ITuple tuple) 
    {
        return this.m_ScalarView.tupleValid(tuple);
    }
    @Override
    public void reset()
    {
        this.m_CurrentPosition= -1;
    }
    @Override
    public boolean next()
    {
        // Starting from -1, the first next moves to 0 and succeeds only if the cardinality is at
        // least 1. For example, cardinality 1 gives true, then false.
        if ( ++this.m_CurrentPosition> this.m_ScalarView.getCardinality()-1)
            return false;
        return true;
    }
    @Override
    public int getDimension()
    { 
        return 0; 
    } 
    @Override
    public ITuple createTuple()
    {
        return m_Parent.createTuple();
    }
    /**
     * A scalar has no index positions, so there is nothing to copy into the tuple.
     */
    @Override
    public void getTuple(ITuple tuple)
    {
        // do nothing
    };
    @Override
    public ITuple tuple() 
    { 
    	return m_Tuple; 
    }

    void onPosition() throws InternalException
    {
        int card = m_ScalarView.internalGetCardinality();
        // Any position other than 0, or an empty view, is reported as invalid use before a value
        // is read.
        if ( m_CurrentPosition!=0||card==0)
            this.m_ScalarView.m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Not currently on position.");
    }
    @Override
    public double asDouble()
    {
        try
        {
            onPosition();
            return this.m_ScalarView.asDouble();
        }
        catch( InternalException ex)
        {
            // Failures go to the scalar view's error handler and a default value is returned.
            this.m_ScalarView.m_ErrorHandler.handleException(ex);
            return 0.;
        }
    }
    @Override
    public int asInt() 
    {
        try
        {
            onPosition();
            return this.m_ScalarView.asInt();
        }
        catch( InternalException ex)
        {
            this.m_ScalarView.m_ErrorHandler.handleException(ex);
            return 0;
        }
    }
    @Override
    public IElement asElement() 
    {
        try
        {
            onPosition();
            return this.m_ScalarView.asElement();
        }
        catch( InternalException ex)
        {
            this.m_ScalarView.m_ErrorHandler.handleException(ex);
            return null;
        }
    }
    @Override
    public String asString()
    {
        try
        {
            onPosition();
            return this.m_ScalarView.asString();
        }
        catch( InternalException ex)
        {
            this.m_ScalarView.m_ErrorHandler.handleException(ex);
            return null;
        }
    }

    @Override
    public String toString()
    {
        return this.m_ScalarView.toString();
    }
    @Override
    void parentClosed() throws InternalException
    {
        if ( this.m_OwnsScalarView )
        {
        	this.m_ScalarView.internalClose();
        }
    }
    @Override
    void setOutOfDate(int dataVersion)
    {
        if ( this.m_OwnsScalarView )
        	this.m_ScalarView.onChanged(dataVersion);
    }
}
