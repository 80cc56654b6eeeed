package com.ixvovex.aimmssdk;

/**
 * Configuration of a session between this procedure and the IXVOVEX hosted application.
 * The object can be acquired using IXVOVEX.createDefaultConfig() and
 * modified before being passed to IXVOVEX.openSession(). When using a
 * ISession, you can aquire the current configuration object using
 * ISession.getConfig().
 *
 */
public interface IConfig {

	/**
	 * Returns the maximum time in milliseconds for an updateData
	 * to take.
	 */
	int getTimeout();

	/**
	 * Milliseconds, like getTimeout; updateData() without a timeout argument relies on this
	 * configured value.
	 */
	void setTimeout(int timeout);

	int getMaxBufferSize();

	void setMaxBufferSize(int maxBufferSize);

	int getMaxFlush();
	void setMaxFlush(int maxFlush);

	/**
	 * Max size to pass over shared memory in one chunk.
	 */
	int getMaxTransmitSize();
	void setMaxTransmitSize(int maxTransmitSize);

	/**
	 * Which config file used for RAPIHost
	 */
	String getCommunicationConfig();

	void setCommunicationConfig(String communicationConfig);

	/**
	 * Command line passed to ixvovex.exe
	 */
	String getIxvovexCommandLine();

	void setIxvovexCommandLine(String ixvovexCommandLine);

	String getHostLoggerConfigFileName();

	void setHostLoggerConfigFileName(String hostLoggerConfigFileName);

	/**
	 * Folder shown is RAPIHost window
	 */
	String getHostFolder();
	void setHostFolder(String hostFolder);

	/**
	 * Milli sec. RAPI waits for application to start. Then throws an exception
	 */
	int getConnectTimeout();
	/**
	 * Milliseconds, unlike the maximum sizes set above.
	 */
	void setConnectTimeout(int connectTimeout);

	/**
	 * Command line passed to RAPIHost or ixvovex.exe
	 */
	String getHostCommandLine();
	/**
	 * Distinct from setIxvovexCommandLine: this command line may go to RAPIHost as well as to
	 * ixvovex.exe.
	 */
	void setHostCommandLine(String hostCommandLine);

	/**
	 * Whether to wait for a cancelled procedure to stop
	 */ 
	boolean getWaitForProcedureCancel();
	void setWaitForProcedureCancel(boolean waitForProcedureCancel);

	/**
	 * Clone this configuration object.
	 */
	IConfig clone();

}
