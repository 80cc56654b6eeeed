/*
 * Collects the log record of one call. Each add method tags a named value as INPUT or OUTPUT,
 * addError records a failure, and finish closes the record.
 */
package com.ixvovex.armi;

import java.util.List;

/**
 * The record of one call: its arguments, results and error.
 */
public interface ILogEvent
{
    enum Direction { INPUT, OUTPUT }

    void addString(Direction direction, String name, String value);

    void addInt(Direction direction, String name, int value);

    void addBool(Direction direction, String name, boolean value);

    void addRecord(Direction direction, String name, IRecord value);

    void addRecordSequence(Direction direction, String name, List<? extends IRecord> value);

    void addObject(Direction direction, String name, IObject value);

    void addError(Exception error);

    void finish();
}
