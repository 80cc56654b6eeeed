package com.ixvovex.aimmssdk;

/**
 * Order matters: IxvovexMessage(int, String) maps integers by ordinal, so inserting or reordering
 * constants changes how incoming codes are read.
 */
public enum IxvovexMessageCode
{
	AM_OK,             ///< No error
	AM_Info,           ///< General message: Information about progress
	AM_Warning,        ///< General message: Warning to user
	AM_Aborted,        ///< General message: Run-time error aborted the execution
	AM_InvalidUse,     ///< General message: Procedure is not used correctly
	AM_Runtime,        ///< General message: Un-specified run-time error occurred
	AM_General,        ///< General message: General error message
	AM_Communication,  ///< Error in communication between server and client.
	AM_License,        ///< IXVOVEX license was unsuccessful
	AM_Internal
}
