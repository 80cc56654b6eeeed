package com.ixvovex.armi;

import java.nio.channels.WritableByteChannel;

/**
 * One packet on the wire.
 */
public interface IPacket
{
    int KIND_CALL = 0;
    int KIND_NOTIFY = 1;
    int KIND_REPLY = 2;
    int KIND_USER_ERROR = 3;
    int KIND_FAILURE = 4;

    int getKind();

    int getRequestId();

    int getObjectId();

    int getMethodId();

    /**
     * Code and message of a USER_ERROR or FAILURE reply.
     */
    void setError(int code, String message);

    int getErrorCode();

    String getErrorMessage();

    IPacketInserter getPacketInserter(IObjectTable objects);

    IPacketExtractor getPacketExtractor(IObjectTable objects);

    /**
     * Writes as much as the channel takes; true once the whole packet is written.
     */
    boolean commit(WritableByteChannel channel);

    void destroy();
}
