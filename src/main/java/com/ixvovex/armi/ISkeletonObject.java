package com.ixvovex.armi;

/**
 * The receiving side of a remote interface. The dispatcher calls notifyPacket or invokePacket;
 * by default both go through the method's MethodInfo.
 */
public interface ISkeletonObject extends IObject
{
    MethodInfo getMethodInfo(String methodName);

    MethodInfo getMethodInfo(int methodId);

    void deactivate();

    ICore getCore();

    boolean hasValidObjectID();

    void setLocalObjectId(int objId, ICore core);

    default void notifyPacket(int methodId, IPacketExtractor pe)
    {
        getMethodInfo(methodId).notify(this, pe);
    }

    default void invokePacket(int methodId, IPacketExtractor pe, IPacketInserter pi) throws UserException
    {
        try
        {
            getMethodInfo(methodId).invoke(this, pe, pi);
        }
        catch (TimeOutException ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
