package com.ixvovex.armi.core;

/**
 * The outcome of a handshake: 0 accepted with the encoding in strData, 1 redirected to the URI in
 * strData, below 0 an error with its message in strData (-10: the peer's error, whose code is in
 * remoteCode).
 */
class ResourceResult
{
    int resultCode;
    String strData;
    int remoteCode;

    ResourceResult(int resultCode, String strData)
    {
        this(resultCode, strData, 0);
    }

    ResourceResult(int resultCode, String strData, int remoteCode)
    {
        this.resultCode = resultCode;
        this.strData = strData;
        this.remoteCode = remoteCode;
    }
}
