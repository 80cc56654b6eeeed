package com.ixvovex.armi;

import java.util.List;

/**
 * Writes values into a packet. An index is the position of the value's name in the current scope.
 */
public interface IPacketInserter
{
    void enterScope(String[] names);

    void leaveScope();

    void insertInt(int index, int value);

    void insertBool(int index, boolean value);

    void insertDouble(int index, double value);

    void insertString(int index, String value);

    void insertIntSequence(int index, int[] values);

    void insertBoolSequence(int index, boolean[] values);

    void insertDoubleSequence(int index, double[] values);

    void insertStringSequence(int index, String[] values);

    void insertRecord(int index, IRecord record);

    void insertRecordSequence(int index, List<? extends IRecord> records);

    void insertObject(int index, IObject object);
}
