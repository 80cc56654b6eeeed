package com.ixvovex.aimmssdk;

/**
 * An enumeration dataType for a dataObject ( IMultiDimData, ISetData, IScalarData)
 * tSet: A Set dataType
 * tMultiDimensional: A Multi Dimensional dataType
 * tScalar: A single number or string
 */
public enum DataType
{
	/**
	 * Returned by IData.getType(); one value per kind of data object.
	 */
	tMultiDimensional,
	tSet,
	tScalar
}
