/*
 * Immutable schedule for a task, holding a run interval, a retry interval and an enabled flag as
 * Joda durations. A second constructor accepts java.time durations.
 */
package nl.raldarel.bics2.common.component.config;

import org.joda.time.Duration;

/**
 * How often a task runs, how soon it retries after a failure, and whether it runs at all.
 */
public final class TaskConfig {

    private final Duration executeInterval;
    private final Duration retryInterval;
    private final boolean enabled;

    public TaskConfig(Duration executeInterval, Duration retryInterval, boolean enabled) {
        this.executeInterval = executeInterval;
        this.retryInterval = retryInterval;
        this.enabled = enabled;
    }

    /**
     * Converts through whole milliseconds, so finer precision is dropped, for example 1,500
     * microseconds becomes 1 ms. A null argument throws NullPointerException.
     */
    public TaskConfig(java.time.Duration executeInterval, java.time.Duration retryInterval, boolean enabled) {
        this(Duration.millis(executeInterval.toMillis()), Duration.millis(retryInterval.toMillis()), enabled);
    }

    public Duration getExecuteInterval() {
        return executeInterval;
    }

    public Duration getRetryInterval() {
        return retryInterval;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
