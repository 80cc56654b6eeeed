package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IElement;

abstract class BaseElement implements IElement
{
	/**
	 * Marker values, not element numbers; see validNumber.
	 */
	static final int UninitializedElement=0xcdcdcdcd; //marker that the number is not assigned yet
	static final int ElementNotPresent=0xDFDFDFDF; //if element number is this, the element does not exist in easetup o easrt
	static final int FreeElement=0xBAC4E102;
	static final int DeadElement=0xDEADDEAD;
	private static final int InvalidFrontier=0xDFFFFFFF;
	static final int NoElement=0;
	
	
	//////////////////////////////////////////////
	// variables
	//////////////////////////////////////////////
	
	protected int m_ElementNr = UninitializedElement;
	
    @Override
    public IElement clone() {
        // Elements cannot be cloned; this always throws.
        throw new UnsupportedOperationException();
    }	
	
	//if EASRT element number is negative it is a new element. If it is positive, it is a predicted element number, except 
	//for the root set which has already created it's EASRT handle
	int getElementNr()
	{
		return m_ElementNr;
	}
	boolean validNumber()
	{
		// Signed comparison: all the marker values lie below InvalidFrontier and count as invalid.
		// 0 and negative numbers down to -0x20000000 pass.
		return getElementNr() > InvalidFrontier;
	}
	abstract void setElementNr(int elementNr);
	abstract BaseSet getSet();

	//////////////////////////////////////////////
	// abstract functions
	//////////////////////////////////////////////
	abstract void reset( );
	
}
