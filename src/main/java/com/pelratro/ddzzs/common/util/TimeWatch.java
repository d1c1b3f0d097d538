/*
 * Times a sequence of named steps with an Apache Commons StopWatch that starts at construction.
 * Each metric call records the milliseconds since the previous call, or since start for the first
 * one. toString joins the recorded pairs, then appends the total elapsed time.
 */
package com.pelratro.ddzzs.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.StopWatch;

public class TimeWatch {

    private final String type;
    private final StopWatch stopWatch;
    private long pre;
    private final List<Tuple<String, Long>> costMetrics;

    public TimeWatch(String type) {
        this.type = type;
        this.pre = 0;
        this.stopWatch = new StopWatch();
        stopWatch.start();
        this.costMetrics = new ArrayList<>();
    }

    public void metric(String metric) {
        long current = this.stopWatch.getTime(TimeUnit.MILLISECONDS);
        // For example, calls at 120 ms and 300 ms record 120 and 180.
        costMetrics.add(new Tuple<>(metric, current - pre));
        this.pre = current;
    }

    @Override
    public String toString() {
        String detail = costMetrics.stream().map(metric -> String.format("%s%s", metric.t1, metric.t2)).collect(Collectors.joining(","));
        return String.format("%s,%s,总计%s", this.type, detail, this.stopWatch.getTime(TimeUnit.MILLISECONDS));
    }
}
