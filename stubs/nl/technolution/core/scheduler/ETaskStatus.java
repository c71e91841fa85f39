// Replaces nl.technolution.core.scheduler.ETaskStatus of the nl.technolution.core library, which no registry serves.
package nl.technolution.core.scheduler;

/**
 * State of a scheduled task, reported through {@link ITaskControl#updateStatus}.
 */
public enum ETaskStatus {
    RUNNING,
    /** The last run found work. */
    BUSY,
    /** The last run found nothing to do. */
    IDLE,
    FAILED,
    DISABLED
}
