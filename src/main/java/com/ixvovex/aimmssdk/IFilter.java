package com.ixvovex.aimmssdk;

public interface IFilter {

	void close();

	/**
	 * Restricts the current selection to the elements of set Set.
	 * If Set is empty, then all elements of all dimensions are selected.
	 *
	 * @param dimension Dimension along which the selection has to be made. Valid range is 0 ... Domains.Count() - 1
	 * @param set Restrict the selection along the given dimension to elements in the set.
	 */
	void restrict(int dimension, ISetData set);

	/**
	 * These overloads restrict the dimension to one element, given as IElement, string label or
	 * integer label.
	 */
	void restrict(int dimension, IElement element);

	void restrict(int dimension, String label);

	void restrict(int dimension, int label);

	String	toString();
}
