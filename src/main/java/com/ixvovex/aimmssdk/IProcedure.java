/*
 * Handle to an IXVOVEX procedure, opened by ISession.openProcedure, whose arguments can be read
 * and which can be run, or aborted, with a timeout.
 */
package com.ixvovex.aimmssdk;

public interface IProcedure extends IIxvovexObject
{
    int getNumberOfArguments();
    IData getArgument(int index);
    int run(IData... args);
    int run(int timeOut, IData... args);
    boolean abort(int timeOut);
}
