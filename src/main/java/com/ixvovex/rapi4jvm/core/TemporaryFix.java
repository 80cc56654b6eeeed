/*
 * Reports a message by logging it at error level through this class's logger.
 */
package com.ixvovex.rapi4jvm.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TemporaryFix {

	private static Logger logger = LoggerFactory.getLogger(TemporaryFix.class);
	
	private static final boolean bThrow = false;

	static void notOk(String strMessage){
		logger.error(strMessage);
	}
}
