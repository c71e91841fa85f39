// Replaces nl.technolution.core.scheduler.ISchedule of the nl.technolution.core library, which no registry serves.
package nl.technolution.core.scheduler;

import java.time.Instant;

/**
 * When a task runs next.
 */
public interface ISchedule {

    /**
     * @param lastStart start of the previous run, null before the first run
     * @param failed whether the previous run failed
     * @return the next run time, null when the task must not run
     */
    Instant getNextRun(Instant lastStart, boolean failed);
}
