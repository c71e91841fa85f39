// Replaces nl.technolution.core.scheduler.FixedIntervalSchedule of the nl.technolution.core library, which no
// registry serves.
package nl.technolution.core.scheduler;

import java.time.Duration;
import java.time.Instant;

/**
 * Runs at the reference instant and every interval after it; after a failed run, once the retry interval
 * has passed.
 */
public final class FixedIntervalSchedule implements ISchedule {

    private final boolean enabled;
    private final Instant reference;
    private final Duration interval;
    private final Duration retryInterval;

    public FixedIntervalSchedule(boolean enabled, Instant reference, Duration interval, Duration retryInterval) {
        this.enabled = enabled;
        this.reference = reference;
        this.interval = interval;
        this.retryInterval = retryInterval;
    }

    @Override
    public Instant getNextRun(Instant lastStart, boolean failed) {
        if (!enabled) {
            return null;
        }
        if (lastStart == null || lastStart.isBefore(reference)) {
            return reference;
        }
        if (failed) {
            return lastStart.plus(retryInterval);
        }
        long periods = Duration.between(reference, lastStart).toMillis() / interval.toMillis() + 1;
        return reference.plus(interval.multipliedBy(periods));
    }
}
