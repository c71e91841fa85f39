/*
 * Holds the three configurable durations of the cleanup task, read as one global config group;
 * CleanupTask fetches it on each run and when scheduling. The defaults are one day between runs,
 * one day before a deleted file may be removed, and 30 days before an event log entry may be
 * removed. The Dutch descriptions state the values in seconds.
 */
package nl.raldarel.bics2.applic.maintenance;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.config.annotation.ScomDoc;

import org.joda.time.Duration;

@GroupConfig("am_cleanup")
public final class CleanupTaskConfig implements IGlobalConfig {

    @ScomDoc("Het tijdsinterval in seconden tussen de uitvoeringen van de opschoontaak.")
    private Duration cleanupInterval = Duration.standardDays(1);

    /**
     * CleanupTask subtracts this from the current time. With one day, a run at 10:00 removes
     * deleted files that expired before 10:00 the previous day.
     */
    @ScomDoc("De tijdsduur in seconden dat een dossier niet aangepast mag zijn voordat deze verwijderd mag worden.")
    private Duration fileDeletionExpiryTime = Duration.standardDays(1);

    @ScomDoc("De tijdsduur in seconden dat een event logentry moet bestaan voordat deze verwijderd mag worden.")
    private Duration eventLogDeletionExpiryTime = Duration.standardDays(30);

    /**
     * @return the cleanupInterval
     */
    public Duration getCleanupInterval() {
        return cleanupInterval;
    }

    /**
     * @param cleanupInterval
     *            the cleanupInterval to set
     */
    public void setCleanupInterval(final Duration cleanupInterval) {
        this.cleanupInterval = cleanupInterval;
    }

    /**
     * @return the fileDeletionExpiryTime
     */
    public Duration getFileDeletionExpiryTime() {
        return fileDeletionExpiryTime;
    }

    /**
     * @param fileDeletionExpiryTime
     *            the fileDeletionExpiryTime to set
     */
    public void setFileDeletionExpiryTime(final Duration fileDeletionExpiryTime) {
        // No check is made here. Joda's DateTime.minus treats a null duration as zero, so a null
        // expiry makes the cutoff the current run time.
        this.fileDeletionExpiryTime = fileDeletionExpiryTime;
    }

    /**
     * @return the eventLogDeletionExpiryTime
     */
    public Duration getEventLogDeletionExpiryTime() {
        return eventLogDeletionExpiryTime;
    }

    /**
     * @param eventLogDeletionExpiryTime
     *            the eventLogDeletionExpiryTime to set
     */
    public void setEventLogDeletionExpiryTime(final Duration eventLogDeletionExpiryTime) {
        this.eventLogDeletionExpiryTime = eventLogDeletionExpiryTime;
    }
}
