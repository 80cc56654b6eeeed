/*
 * Abstract base for iterators owned by a view: the view calls parentClosed and then dtor when it
 * closes, dtor alone when removing it, and setOutOfDate when the data changes.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base iterator class having facilities specific to the IIterator.
 */
abstract class BaseViewIterator implements IIterator {
    private static Logger logger = LoggerFactory.getLogger(BaseViewIterator.class);

    abstract void parentClosed() throws InternalException;
    void dtor() throws InternalException {
    }
    abstract void setOutOfDate(int dataVersion);
}
