package com.ixvovex.armi.core;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;

/**
 * The metrics that the dispatcher threads keep.
 */
class DispatchMetering
{
    Counter freeDispatchers;
    Histogram packetDelay;
    Histogram packetHandlingTime;
    Meter packetsDispatched;
}
