/*
 * Shared logic for sets whose elements are string labels held in an element space that several
 * sets share. Adding an element or label checks write access and membership, signals an insert to
 * the element space, and then calls a subclass hook: new for a freshly created label, real for a
 * non-negative element number, temporary for a negative one. renumber maps pending temporary
 * numbers to the real numbers assigned later. Every integer-label operation only reports that the
 * set is not a subset of Integers. Bulk setLabels and appendLabels flush the session, pass the
 * labels to the label space and then fetch changed data.
 */
package com.ixvovex.rapi4jvm.core;

import bak.pcj.map.IntKeyBooleanMapIterator;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


abstract class BaseLabelSet extends BaseSet
{
    private  static Logger logger = LoggerFactory.getLogger(BaseLabelSet.class);
	
	@Override
	abstract void addRealChildElement() throws InternalException;

	abstract void addTempChildElement() throws InternalException;
	abstract void addNewChildElement() throws InternalException;
	

	abstract void addRealElement( ) throws InternalException;
	abstract void addTempElement( ) throws InternalException;
	abstract void addNewElement( ) throws InternalException;

	BaseLabelSet(IData wrappedData, Session session, String szName)
	{
		super(wrappedData, session, szName);
	}
	
	@Override
	void dtor() throws InternalException {
		super.dtor();
	}


	@Override
	public void add(IElement element) 
	{
		logger.trace("{}: addElement({})",m_Name, element);
		try {
			errorIfReadOnly();
			BaseElement impl = (BaseElement) element;
			// Element spaces are compared by reference; an element from any other space is
			// rejected.
			if ( impl.getSet().m_ElementSpace != m_ElementSpace ) 
			{
				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "This is not an element of " + m_ElementSpace.m_Name + ".");
			}
			// A duplicate add does nothing, because this block runs only when the element is not
			// yet in the set.
			if ( !checkInSetForWrite(impl.getElementNr()) )
			{
				if ( !m_ElementSpace.validElnr(impl.getElementNr()) )
				{
					m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Element does not exist.");	
				}				
				m_ElementSpace.checkFlushNeeded();
				m_ElementSpace.signalInsert();
				setStoredElement(impl.getElementNr());
				// Sign picks the hook: element number 5 goes to addRealElement, -3 to
				// addTempElement.
				if ( getStoredElement()>=0 ) addRealElement(); else addTempElement();				
			}
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}

	void renumber(int[] renumberarray)
	{
		logger.trace("{}: renumber",m_Name);
		// Temporary inserts are keyed by negative numbers; each entry whose value is true becomes
		// a real insert at renumberarray[-key], so key -3 with renumberarray[3] == 42 puts 42;
		// entries with value false are dropped.
		IntKeyBooleanMapIterator iter = m_TempInserts.entries();
		while ( iter.hasNext() ) {
			iter.next();
			if ( iter.getValue() ) {
				m_RealInserts.put(renumberarray[-iter.getKey()], true);			
			}
		}
		m_TempInserts.clear();
		// Temporary storage is reset after renumbering, since no temporary numbers remain.
		m_lastStepTemp = START_STEP;
		m_reservedsizeTemp=0;
        // Pending deletes of temporary (negative) numbers are rewritten the same way; non-negative
        // ones are kept.
        for ( int i=0; i<m_MyDeleteElements.size(); ++i )
        {
            int x =  m_MyDeleteElements.get(i);
			if ( x<0 )
			{
				m_MyDeleteElements.set(i,renumberarray[-x]);
			}
        }
	}
	
    @Override
	int internalAddLabel(int label) throws InternalException
	{
		m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse, "Set is not a subset of Integers.");
	    // Throwing after the report means this overload never returns a number.
	    throw new InternalException();
	}
	@Override
	public void add(int label) {
		logger.trace("{}: addLabel({})",m_Name, label);
		m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "Set is not a subset of Integers.");
	}

	@Override
	public void add(String label) {
		logger.trace("{}: addLabel({})",m_Name, label);
		try {
			internalAddLabel(label);
		} catch ( InternalException ex ) {
			m_ErrorHandler.handleException(ex);
		}	
	}

	@Override
	public int internalAddLabel(String label)  throws InternalException 
	{
		errorIfReadOnly();
		m_ElementSpace.checkFlushNeeded();
		// obtainElement returns true when the label had to be created.
		boolean isNew = m_ElementSpace.obtainElement( label);
		if (isNew) 
		{
			m_ElementSpace.signalInsert();
			addNewElement();
		} 
		else 
		{
			// An existing label is inserted only if it is not in this set yet.
			if (!checkInSetForWrite(getStoredElement())) 
			{
				m_ElementSpace.signalInsert();
				if (getStoredElement() >= 0) addRealElement(); else addTempElement();
			}
		}
		// The returned element number is negative when the element is still temporary.
		return getStoredElement();
	}

	@Override
	public void remove(int label) {
		
		logger.trace("{}: deleteLabel({})",m_Name, label);
		m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "Set is not a subset of Integers.");
	}

	@Override
	public void remove(String label) {
		logger.trace("{}: deleteLabel({})",m_Name, label);
		try 
		{
			errorIfReadOnly();
			int elNr   = m_ElementSpace.getElement(label);

			// An unknown label is reported and nothing is deleted.
			if ( elNr == BaseElement.ElementNotPresent )
			{
				m_ErrorHandler.localError(IxvovexMessageCode.AM_Runtime, "The label '" + label + "' does not exist in the root set.");
			}
			else
			{
				deleteElNr( elNr);
			}
		} 
		catch (InternalException ex) 
		{
			m_ErrorHandler.handleException(ex);
		}
	}
	
	@Override
	public boolean contains(String label) {
		logger.trace("{}: findLabel({})",m_Name, label);		
		try {
			return inSet( getElementSpace().getElement(label));
		} catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
			return false;
		}
	}

   abstract int getElNrDataLoaded(String label);


    LabelElementSpace labelSpace()
    {
        return ((LabelElementSpace)m_ElementSpace);
    }
    @Override
    public void appendLabels(String... labels)
	{
		logger.trace("{}: appendLabels( String...)",m_Name);
		try
		{
			errorIfReadOnly();
			// Pending work is flushed before the bulk call; false means the labels are appended to
			// the current contents.
			m_Session.flibAll();
			labelSpace().setLabels(this,false,labels);
			m_Session.getChangedData();
		}catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}
	@Override
	public void setLabels(String... labels)
	{
		logger.trace("{}: setLabels( String...)",m_Name);
		try
		{
			errorIfReadOnly();
			// The set is emptied first and true is passed, so only the given labels remain.
			emptyRecursive();
			m_Session.flibAll();
			labelSpace().setLabels(this,true,labels);
			m_Session.getChangedData();
		}catch (InternalException ex) {
			m_ErrorHandler.handleException(ex);
		}
	}

	@Override
	public void appendLabels(int... labels)
	{
		logger.trace("{}: appendLabels( Integer...)",m_Name);
		m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "Set is not a subset of Integers.");
	}
    
	@Override
	public void setLabels(int... labels)
	{
		logger.trace("{}: setLabels( Integer...)",m_Name);
		m_ErrorHandler.directError(IxvovexMessageCode.AM_InvalidUse, "Set is not a subset of Integers.");
	}


}
