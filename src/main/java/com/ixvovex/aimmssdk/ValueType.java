/*
 * Kind of value an IData holds, as returned by its getValueType method.
 */
package com.ixvovex.aimmssdk;

public enum ValueType
{
	vtDouble,
	vtInteger,
	vtElement,
	vtString,
	vtBool
}
