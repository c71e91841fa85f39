package nl.raldarel.bics2.applic.reporting;

import com.google.common.base.Preconditions;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import nl.raldarel.bics2.applic.persistence.access.IMessageSchedulerFacade;
import nl.raldarel.bics2.common.access.reference.IPersonalDataService;
import nl.raldarel.bics2.common.component.TaskBase;
import nl.raldarel.bics2.common.component.config.TaskConfig;
import nl.technolution.core.Log;

import org.slf4j.Logger;

/**
 * Regularly checks for pending messages to be sent only when needed. The need for a new message is registered individually in the form of
 * message summaries in the database.
 */
@Singleton
public final class MessageSchedulerTask extends TaskBase {

    private static final Duration CHECK_INTERVAL = Duration.ofSeconds(1);

    private static final Duration RETRY_INTERVAL = Duration.ofSeconds(60);

    private static final Logger LOG = Log.getLogger();

    private final AtomicBoolean refreshPersonalData = new AtomicBoolean();

    private final IMessageSchedulerFacade messageSchedulerFacade;

    private final IPersonalDataService personalDataService;

    @Inject
    public MessageSchedulerTask(IMessageSchedulerFacade messageSchedulerFacade, IPersonalDataService personalDataService) {
        this.messageSchedulerFacade = Preconditions.checkNotNull(messageSchedulerFacade);
        this.personalDataService = Preconditions.checkNotNull(personalDataService);
    }

    @Override
    public boolean execute() {
        // Personal data is refreshed before pending messages are handled. The flag is cleared before
        // the refresh, so an event during it asks for another; a refresh that throws sets it again,
        // to be retried on the next run.
        if (refreshPersonalData.getAndSet(false)) {
            try {
                personalDataService.refreshPersonalData();
            } catch (RuntimeException e) {
                refreshPersonalData.set(true);
                throw e;
            }
        }

        // The availability check and the scheduling call each query separately, so the second may
        // find nothing.
        boolean msgAvailable = messageSchedulerFacade.pendingMessagesAvailable();
        if (msgAvailable) {
            LOG.info("Scheduling pending message");
            messageSchedulerFacade.schedulePendingMessage();
        } else {
            LOG.debug("No pending messages found");
        }

        // Reports whether a message was pending, not whether it was sent successfully.
        return msgAvailable;
    }

    @Override
    public TaskConfig getTaskConfig() {
        // Pending messages are checked every second, with a 60-second retry interval.
        return new TaskConfig(CHECK_INTERVAL, RETRY_INTERVAL, true);
    }

    /**
     * Called when the reference data is up to date. Sets a flag to refresh the personal data on the next task run.
     */
    void referenceDataUpToDate() {
        refreshPersonalData.set(true);
    }
}
