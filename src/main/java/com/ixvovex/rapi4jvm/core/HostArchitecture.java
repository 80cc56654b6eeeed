/*
 * Architectures that selection of the host executable can distinguish.
 */
package com.ixvovex.rapi4jvm.core;

enum HostArchitecture
{

    HostArch_Same,
    HostArch_x86,
    HostArch_x64
}
