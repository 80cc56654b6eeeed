package com.ixvovex.armi.core;

import com.codahale.metrics.MetricRegistry;

/**
 * The metrics of one core.
 */
interface IMetricContext
{
    MetricRegistry getRegistry();

    String metricName(String name);
}
