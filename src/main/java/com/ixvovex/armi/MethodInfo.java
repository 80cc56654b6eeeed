package com.ixvovex.armi;

/**
 * Pairs the id of a method on the wire with its name. Generated tables override notify and
 * invoke to forward to the skeleton.
 */
public class MethodInfo
{
    private final int m_Id;
    private final String m_Name;

    public MethodInfo(int id, String name)
    {
        m_Id = id;
        m_Name = name;
    }

    public int getId()
    {
        return m_Id;
    }

    public String getName()
    {
        return m_Name;
    }

    public void notify(ISkeletonObject skel, IPacketExtractor pe)
    {
    }

    public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
    {
    }
}
