package nl.raldarel.bics2.applic.persistence.access;

/**
 * Sends the message summaries that wait for the scheduler, one at a time.
 */
public interface IMessageSchedulerFacade {

    boolean pendingMessagesAvailable();

    /** Validates and sends the first waiting message; false when none waits. */
    boolean schedulePendingMessage();
}
