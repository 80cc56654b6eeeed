package com.ixvovex.aimmssdk;

/**
 * Base of IData and IProcedure; every such object belongs to one ISession.
 */
public interface IIxvovexObject
{
	/**
	 * Name of object as it is known in IXVOVEX.
	 * @return The name
	 */
	String getName();
	
	/**
	 * All IXVOVEX objects are hosted by a ISession instance. Closing the session
	 * will automatically close all objects of that session that have not
	 * been closed already.
	 */
	void close();
}
