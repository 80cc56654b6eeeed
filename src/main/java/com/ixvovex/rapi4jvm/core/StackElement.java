/*
 * Holds one int value, initialised to zero; nothing else is stored.
 */
package com.ixvovex.rapi4jvm.core;

class StackElement {
    int						value = 0;
}
