package com.ixvovex.aimmssdk;

public interface IMultiDimData extends IDataView
{
	/**
	 * Filtered forms of the IDataView iterators; the filter comes from createFilter() and is
	 * narrowed with IFilter.restrict.
	 */
	IIterator createIterator(IFilter filter, int dim);
    IIterator createIterator(IFilter filter);

	IDataView openView(IFilter filter);
	IFilter createFilter();

	/**
	 * Reduce or expand data in memory managed by the session to amount of data when filter has been applied.
	 * Is used when doing actions for a subset of data. Performance will be better
	 * Note that this call automatically indicates updates when reduction was successful
	 */
	void sync();
}
