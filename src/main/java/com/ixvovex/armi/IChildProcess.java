package com.ixvovex.armi;

/**
 * A started child process that publishes objects.
 */
public interface IChildProcess
{
    IObjectRegister getObjectRegister();

    void close();
}
