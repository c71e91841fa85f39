/*
 * Reacts to reference data events. An up-to-date event sets a flag on the scheduler task, so
 * personal data is refreshed at the start of the task's next run. A failed download is only
 * logged.
 */
package nl.raldarel.bics2.applic.reporting;

import com.google.common.base.Preconditions;

import javax.inject.Inject;

import nl.raldarel.bics2.common.access.reference.IRdsEventListener;
import nl.technolution.core.Log;

import org.slf4j.Logger;

/**
 * Handles events fired from the RDS interface.
 */
public final class RdsEventHandler implements IRdsEventListener {

    private static final Logger LOG = Log.getLogger();

    private final MessageSchedulerTask messageSchedulerTask;

    @Inject
    public RdsEventHandler(MessageSchedulerTask messageSchedulerTask) {
        this.messageSchedulerTask = Preconditions.checkNotNull(messageSchedulerTask);
    }

    @Override
    public void notifyReferenceDataUpToDate() {
        LOG.info("Event received: Reference data up to date");
        messageSchedulerTask.referenceDataUpToDate();
    }

    @Override
    public void notifyDownloadFailed() {
        // No flag is set here, so a failed download does not lead to a personal data refresh.
        LOG.warn("Event received: Reference data download failed");
    }
}
