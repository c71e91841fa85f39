// Replaces nl.technolution.core.scheduler.ITaskControl of the nl.technolution.core library, which no registry serves.
package nl.technolution.core.scheduler;

/**
 * The scheduler's link to the owner of a task: the schedule (read before every planning) and status.
 */
public interface ITaskControl {

    ISchedule getSchedule();

    void updateStatus(ETaskStatus status);
}
