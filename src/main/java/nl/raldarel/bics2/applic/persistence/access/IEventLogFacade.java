package nl.raldarel.bics2.applic.persistence.access;

import java.util.List;

import nl.raldarel.bics2.common.entity.EventLog;

import org.joda.time.DateTime;

/**
 * Contains database queries to store and remove the logging.
 */
public interface IEventLogFacade {

    /**
     * Remove event log which are older then given expiry date.
     *
     * @param expiryDate
     *            all events before the give date are removed.
     */
    void cleanupEvents(DateTime expiryDate);

    /**
     * Log the given event in the audit log.
     *
     * @param eventLog
     *            the event to log.
     */
    void addEventLog(EventLog eventLog);

    /**
     * Get all recent events.
     *
     * @return all recent events.
     */
    List<EventLog> getEventLogs();
}
