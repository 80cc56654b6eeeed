package com.ixvovex.aimmssdk;

/**
 * Represents and IXVOVEX dataObject. i.e. ScalarData, SetData and MultiDimData
 */
public interface IData extends IIxvovexObject
{
	/**
	 * Return the type of the current dataObject
	 * @return tScalar, tSet or tMultiDimensional
	 */
	DataType getType();

	/**
	 * Value type of underlying data.
	 */
	ValueType getValueType();

	/**
	 * Dimension of current dataObject
	 * @return Dimension, Indicates number of index domains
	 */
	int getDimension();

	/**
	 * Number of elements in data
	 */
	int getCardinality();

	/**
	 * Empty the data of this identifier.
	 * For sets, the sets becomes empty, for multidimensional double identifiers,
	 * the values are set to zero, for multidimensional string values, the
	 * values are set to empty strings.
	 */
	void empty();


}
