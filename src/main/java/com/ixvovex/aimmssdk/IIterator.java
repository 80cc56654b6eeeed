/*
 * Cursor over the tuples of a data view, created by IDataView.createIterator, that exposes the
 * current tuple and reads its value as a double, int, element or string.
 */
package com.ixvovex.aimmssdk;

public interface IIterator
{
	void close();
	boolean tupleValid(ITuple tuple);
	void reset();
	boolean next();
	int getDimension();
	ITuple createTuple();
	void getTuple(ITuple tuple);
	ITuple tuple();
	double asDouble();
	int asInt();
	IElement asElement();
	String asString();
}
