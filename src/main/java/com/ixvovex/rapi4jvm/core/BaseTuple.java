/*
 * Package-internal tuple giving access to each dimension's element and a logging string.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.ITuple;

interface BaseTuple extends ITuple {

    BaseElement internalGetElement(int dimNr);

    String toLogString();

}
