package com.ixvovex.aimmssdk;

import java.util.List;

/**
 * IXVOVEX Session, used to host a session with an IXVOVEX process.
 * Instance must be created with IXVOVEX.openSession which returns a ISession object.
 * This object can be used to acquire a specific IXVOVEX object like an
 * IData, ISetData, IScalarData, IMultiDimData and IProcedure
 */
public interface ISession
{
	/**
	 *  Terminates the session.
	 *  All objects opened with the ISession.openXX methods that have not yet been
	 *  closed are closed as well. After a ISession.close, the Session object
	 *  can no longer be used.
	 */
	void close();

	/**
	 * Closes all data objects opened in this session.
	 */
	void closeAllData();

	/**
	 * Defines callback function to handle a message received from the IXVOVEX server
	 * @param callBack
	 */
	void setCallBack(ICallBack callBack);

	/**
	 * Open a Data object connected to an IXVOVEX identifier.
	 *
	 * @param name The name of the IXVOVEX identifier whose data has to be accessed.
	 * @return A IData object that allows reading and writing data of the identifier
	 */
	IData openData(String name);

	/**
	 * Open a ISetData object connected to an IXVOVEX set.
	 * @param name The name of the IXVOVEX set whose data has to be accessed.
	 * @return A ISetData object that allows reading and writing the elements of the set
	 */
	ISetData openSet(String name);

	/**
	 * Same as openData but returns the scalar interface; like every opened data object it is
	 * closed by closeAllData() or close() if not closed earlier.
	 */
	IScalarData openScalar(String name);

	/**
	 * IMultiDimData adds filters, views and sync() on top of IDataView; it is also closed together
	 * with the session like any other data object.
	 */
	IMultiDimData openMultiDim(String name);

	/**
	 * Open an IProcedure object connected to the procedure specified.
	 * The procedure can then be executed with IProcedure.run
	 * @param name The name of the IXVOVEX procedure to run
	 * @return A IProcedure object that allows running of the procedure
	 *         specified.
	 */
	IProcedure openProcedure(String name);

	/**
	 * Downloads values of identifiers and sets from IXVOVEX server to application memory.
	 * For instance after a procedure has been ended.
	 * Time out depends on configuration if not set.
	 */
	void updateData();

	/**
	 * Download values of identifiers from Ixvovex
	 * @param ms Time out in milli seconds
	 */
	void updateData(int ms);

	/**
	 * Download values of the given identifiers only
	 * @param ids List with data objects
	 * @param ms Time out in milli seconds
	 */
	void updateData(List<IData> ids, int ms);

	/**
	 * Clears the buffer of client and server. Use to get rid of memory space of data.
	 */
	void clearBuffers();

	/** Get current configuration object (or the default configuration) */
	IConfig getConfig();
}
