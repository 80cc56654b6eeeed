package com.ixvovex.aimmssdk;

/**
 * Scalar data that can also be accessed through the IDataView interface.
 */
public interface IScalarDataView extends IScalarData, IDataView
{
}
