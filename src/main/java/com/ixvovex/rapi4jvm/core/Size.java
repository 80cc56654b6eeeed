/*
 * Per-value byte sizes used to estimate how much buffer a pending write reserves.
 */
package com.ixvovex.rapi4jvm.core;

class Size {
    static final int BOOL = 1;
    static final int INT = 4;
    static final int DOUBLE = 8;
    static final int STRING = 20;
}
