package com.ixvovex.aimmssdk;

public interface IElement {
	/**
	 * Indicates if an element is from a readonly set. Can't be modified in that case
	 */
	boolean isReadonly();

	/**
	 * Sets the element to the element with label LABEL
	 * @param label
	 */
	void setLabel(String label);

	/**
	 * Sets the element to the element with label INT_LABEL
	 * @param intLabel
	 */
	void setIntLabel(int intLabel);

	/**
	 *Sets the element to the i-th element of the set. Changes the element
	 * to an element with the given ordinal value. The ordinal values corresponds
	 * to the index of an element in the index domain.
	 * @param ordinal = The value of the ordinal number that has to be set.
	 */
	void setOrdinal(int ordinal);

	String getLabel();

	int getIntLabel();

	int getOrdinal();

	void setEmpty();

	boolean isEmpty();

	/**
	 * check_ variants report success as a boolean, whereas the plain setters return nothing.
	 */
	boolean check_setLabel(String label);

	boolean check_setIntLabel(int intLabel);

	boolean check_setOrdinal(int ordinal);

	void nocheck_setLabel(String label);

	void nocheck_setIntLabel(int intLabel);

	/**
	 * -1 lies below every index in the index domain, so it cannot collide with a real ordinal.
	 */
	int OrdinalUndefined = -1;

	/**
	 * @param label
	 */
	void add(String label);

	void add(int intLabel);

	void copy(IElement elementToCopy);

	IElement clone();

	void close();
}
