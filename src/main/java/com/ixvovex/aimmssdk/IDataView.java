package com.ixvovex.aimmssdk;

public interface IDataView extends IData
{
	/**
	 * Set multidimensional data by passing values in
	 * @param values
	 */
	void setValues(double... values);

	void setValues(int... values);

	void setValues(String... values);

	/**
	 * Set multidimensional data by passing values in, CMO ordered
	 * @param values
	 */
	void setValuesCMO(double... values);

	void setValuesCMO(int... values);

	void setValuesCMO(String... values);

	/**
	 * Interpret tuple as double value
	 * @param tuple
	 */
	double getDouble(ITuple tuple);

	/**
	 * Tuple overloads take plain labels such as new Tuple("a",1); ITuple overloads take tuples
	 * from createTuple() or an iterator.
	 */
	double getDouble(Tuple tuple);

	/**
	 * Interpret tuple as int value
	 * @param tuple
	 */
	int getInt(ITuple tuple);

	int getInt(Tuple tuple);

	/**
	 * Interpret tuple as element value
	 * @param tuple
	 */
	IElement getElement(ITuple tuple);

	IElement getElement(Tuple tuple);


	/**
	 * Interpret tuple as string value
	 * @param tuple
	 */
	String getString(ITuple tuple);

	String getString(Tuple tuple);


	/**
	 * dim selects one index domain; getDimension() gives how many there are.
	 */
	ISetData getIndexDomain(int dim);

	IIterator createIterator(int dim);

	IIterator createIterator();



	/**
	 * Tuple to fill and pass to the ITuple overloads of getDouble, setValue and the like.
	 */
	ITuple createTuple();

	/**
	 * Utility to be able to insert element values
	 */
	IElement createElementValue();

	/**
	 * Set value in identifier
	 * @param tuple
	 * @param value
	 */
	void setValue(ITuple tuple, double value);

	void setValue(Tuple tuple, double value);

	void setValue(ITuple tuple, int value);

	void setValue(Tuple tuple, int value);

	void setValue(ITuple tuple, IElement value);

	void setValue(Tuple tuple, IElement value);

	void setValue(ITuple tuple, String value);

	void setValue(Tuple tuple, String value);


	boolean tupleCompatible(ITuple tuple);

	boolean tupleValid(ITuple tuple);

	/** Insert a value at the given tuple. */
	void insert(Tuple tuple, double value);
	/**
	 * forceInsert exists only on the int and String overloads; the other insert overloads take no
	 * such flag.
	 */
	void insert(Tuple tuple, int value, boolean forceInsert);
	void insert(Tuple tuple, int value);
	void insert(Tuple tuple, IElement value);
	void insert(Tuple tuple, String value, boolean forceInsert);
	void insert(Tuple tuple, String value);

	/**
	 * Writes buffered changes to IXVOVEX immediately.
	 */
	boolean flush();
}
