/*
 * Cursor over a set's elements, created by ISetData.createIterator, that gives access to the
 * current element.
 */
package com.ixvovex.aimmssdk;

public interface ISetIterator
{
	void close();
	boolean elementCompatible(IElement elt);
	void reset();
	boolean next();
	IElement createElement();
	void getElement(IElement element);
	IElement element();
}
