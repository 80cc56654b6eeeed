package com.ixvovex.aimmssdk;

import com.ixvovex.rapi4jvm.core.InstanceProvider;

/**
 * Static support class used to start a ISession.
 */
public class IXVOVEX
{
	/**
	 * Creates a new ISession.
	 * @param ixvovexLocation The filename of IXVOVEX. e.g. $ixvovex\aimms.exe
	 * @param modelLocation The project file to open. e.g. c:\temp\my.ams
	 * @param sessionConfig Config object to set the behavior of the session. Use createDefaultConfig() to set it's configuration.
	 * @return The new session
	 */
	public static ISession openSession(String ixvovexLocation, String modelLocation, IConfig sessionConfig) {
		// Passes an empty connect-options string; use openSessionExt to hand options to ixvovex.exe.
		return InstanceProvider.openSession(ixvovexLocation, modelLocation, sessionConfig, "");
	}

	/**
	 * Creates a new ISession using the default config
	 */
	public static ISession openSession(String ixvovexLocation, String modelLocation) {
		// Uses createDefaultConfig(), so no connect options are passed either.
		return openSession(ixvovexLocation, modelLocation, createDefaultConfig());
	}

	/**
	 * Can pass on connectOptions to underlying ixvovex.exe
	 */
	public static ISession openSessionExt(String ixvovexLocation, String modelLocation, IConfig sessionConfig, String connectOptions) {
		// Same as openSession, but connectOptions reaches InstanceProvider instead of an empty
		// string.
		return InstanceProvider.openSession(ixvovexLocation, modelLocation, sessionConfig, connectOptions);
	}

	/**
	 * The simplest method to set custom connection configuration.
	 * Use this method to obtain a default configuration, change it and pass it to openSession().
	 * @return Configuration object.
	 */
	public static IConfig createDefaultConfig()
	{
		return InstanceProvider.createDefaultConfig();
	}
}
