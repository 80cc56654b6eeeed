/*
 * Single-valued data object, opened by ISession.openScalar, whose value is set and read as an int,
 * double, string or element.
 */
package com.ixvovex.aimmssdk;

public interface IScalarData extends IData
{
	void setValue(double value);
	void setValue(int value);
	void setValue(IElement value);
	void setValue(String value);

	IElement createElementValue();

	int asInt();
	double asDouble();

	String asString();

	IElement asElement();
}
