package com.ixvovex.aimmssdk;

public interface ISetData extends IData
{
	boolean contains(IElement elementToCheck);
	boolean contains(String s);
	boolean contains(int s);

	void add(int element);
	void add(String elementLabel);
	void add(IElement elementToAdd);

	/** Append elements with labels in array */
	void appendLabels(String... labels);

	/** Empty set and insert labels in the parameter */
	void setLabels(String... labels);

	/**
	 * Integer-label forms: setLabels empties the set first, while appendLabels keeps the existing
	 * elements.
	 */
	void appendLabels(int... labels);

	void setLabels(int... labels);

	/** Remove from set (also from iterator) */
	void remove(IElement elementToRemove);
	void remove(int label);
	void remove(String element);

	ISetIterator createIterator();

	IElement createElement();

	boolean elementCompatible(IElement elementToCheck);
}
