package com.ixvovex.aimmssdk;

public interface ITuple
{
	/**
	 * Convenience method for interpreting tuple as MMO.
	 *
	 * @return IElement at position dim.
	 */
	IElement getElement(int dim);

	/**
	 * Dimension of the tuple.
	 * @return Dimension
	 */
	int getDimension();

	/**
	 * @return True if valid, False if not.
	 */
	boolean isValid();

	/**
	 * Convenience method for cloning.
	 *
	 * @return The new tuple
	 */
	ITuple clone();

	/**
	 * Indication that this tuple is result from a Select or Fetch TupleModifierStatement.
	 * In this case tuple is only used inside the iterator.
	 */
	boolean isReadonly();

	/**
	 * Convenience to close tuple. Is already done in iterator
	 */
	void close();


	/**
	 * Convenience method for copying another tuple to this one.
	 * @param sourceTuple The tuple to copy
	 */
	void copy(ITuple sourceTuple);

	/**
	 * Bridges the two tuple kinds: a label-built Tuple such as new Tuple("a",1) is loaded into
	 * this ITuple.
	 */
	void setTuple(Tuple tuple);
}
