package com.ixvovex.armi;

/**
 * A generated record that writes and reads its own fields.
 */
public interface IRecord
{
    void extractSelf(IPacketExtractor pe);

    void insertSelf(IPacketInserter pi);

    String[] getFieldNameScope();
}
