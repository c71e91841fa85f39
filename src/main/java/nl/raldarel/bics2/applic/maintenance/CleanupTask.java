/*
 * Periodically purges expired deleted files and old event log entries, using durations from the
 * global CleanupTaskConfig. Each execute reads the config, then removes deleted files one call at
 * a time until the file facade reports nothing left before the cutoff. It then deletes event log
 * entries older than their own cutoff in a single call. getTaskConfig derives the run interval
 * from the same config.
 */
package nl.raldarel.bics2.applic.maintenance;

import nl.raldarel.bics2.applic.persistence.access.IAMFileDataFacade;
import nl.raldarel.bics2.applic.persistence.access.IEventLogFacade;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.component.TaskBase;
import nl.raldarel.bics2.common.component.config.TaskConfig;
import nl.technolution.core.Log;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.slf4j.Logger;

/**
 * Task that removes expired deleted files and old event log entries.
 */
public final class CleanupTask extends TaskBase {

    private static final Logger LOG = Log.getLogger();

    private final IConfigQueryService configAccessor;

    private final IAMFileDataFacade fileDataFacade;

    private final IEventLogFacade eventLogFacade;

    /**
     * Constructor.
     *
     * @param configAccessor
     *            the config accessor
     * @param fileDataFacade
     *            the file data facade
     * @param eventLogFacade
     *            the event log facade
     */
    public CleanupTask(final IConfigQueryService configAccessor, final IAMFileDataFacade fileDataFacade, final IEventLogFacade eventLogFacade) {
        this.configAccessor = configAccessor;
        this.fileDataFacade = fileDataFacade;
        this.eventLogFacade = eventLogFacade;
    }

    /**
     * Run the cleanup.
     *
     * @return always false
     */
    public boolean execute() {
        final CleanupTaskConfig config = getConfig();
        cleanupDeletedReportingUnits(config.getFileDeletionExpiryTime());
        // With the default of 30 days, a run at noon removes entries created before noon thirty
        // days earlier.
        eventLogFacade.cleanupEvents(DateTime.now().minus(config.getEventLogDeletionExpiryTime()));
        return false;
    }

    private void cleanupDeletedReportingUnits(final Duration fileDeletionExpiryTime) {
        // The cutoff is fixed once before the loop, so every call uses the same boundary even if
        // the loop runs a long time.
        final DateTime before = DateTime.now().minus(fileDeletionExpiryTime);

        int count = 0;
        boolean workDone = fileDataFacade.cleanupDeletedFile(before);
        // Each true result means one file was removed, so count equals the number of removals. If
        // the first call returns false, zero is logged.
        while (workDone) {
            // Some work is done stay in loop
            count++;
            workDone = fileDataFacade.cleanupDeletedFile(before);
        }
        LOG.info("Cleanup removed {} files", count);
    }

    /** {@inheritDoc} */
    @Override
    public TaskConfig getTaskConfig() {
        final CleanupTaskConfig config = getConfig();
        return new TaskConfig(config.getCleanupInterval(), Duration.standardHours(1), true);
    }

    private CleanupTaskConfig getConfig() {
        return configAccessor.getGlobalConfig(CleanupTaskConfig.class);
    }

}
