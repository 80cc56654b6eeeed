package com.ixvovex.armi;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads values from a packet. An index is the position of the value's name in the current scope.
 * A value that was not written reads as its default. A holder, when given, receives the value too.
 */
public interface IPacketExtractor
{
    void enterScope(String[] names);

    void leaveScope();

    int extractInt(int index, AtomicReference<Integer> holder);

    boolean extractBool(int index, AtomicReference<Boolean> holder);

    double extractDouble(int index, AtomicReference<Double> holder);

    String extractString(int index, AtomicReference<String> holder);

    int[] extractIntSequence(int index, AtomicReference<int[]> holder);

    boolean[] extractBoolSequence(int index, AtomicReference<boolean[]> holder);

    double[] extractDoubleSequence(int index, AtomicReference<double[]> holder);

    String[] extractStringSequence(int index, AtomicReference<String[]> holder);

    /**
     * Fills target, or a new instance when target is null, and returns it.
     */
    <T extends IRecord> T extractRecord(int index, T target, Class<T> recordClass);

    /**
     * Fills target, or a new list when target is null, and returns it.
     */
    <T extends IRecord> List<T> extractRecordSequence(int index, List<T> target, Class<T> recordClass);

    /**
     * Returns the object as the factory builds it for the sender's connection, or null.
     */
    IObject extractObject(int index, IObject holder, IRemoteObjectFactory factory);
}
