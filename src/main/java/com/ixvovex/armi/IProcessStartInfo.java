package com.ixvovex.armi;

/**
 * How to start a child process: its arguments, the first being the program, and environment.
 */
public interface IProcessStartInfo
{
    int getNumberOfArguments();

    String getArgument(int index);

    boolean getMergeEnvironment();

    int getNumberOfEnvVars();

    String getEnvVarsKey(int index);

    String getEnvVarsVal(int index);

    /**
     * 1 puts the value in front of the variable's current value; otherwise it replaces it.
     */
    int getEnvVarsMode(int index);
}
