/*
 * Shape of a remote call run by an error handler: the work, which is handed a Status, plus the
 * call's function name.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.rapi4jvm.generated.RAPI.Status;

@SuppressWarnings("unused")
interface RapiCallCatch
{
	void run(Status status) throws Exception;
	String getFuncName();
}
