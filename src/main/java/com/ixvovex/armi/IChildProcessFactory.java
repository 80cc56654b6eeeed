package com.ixvovex.armi;

/**
 * Starts child processes and connects to them.
 */
public interface IChildProcessFactory
{
    IChildProcess createProcess(IProcessStartInfo startInfo) throws TimeOutException;
}
