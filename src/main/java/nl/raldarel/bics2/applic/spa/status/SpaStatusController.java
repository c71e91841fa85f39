/*
 * Builds the SPA status poll answer: three flags telling whether updates, dashboard summaries or
 * notifications changed since the client's last check times. Each flag is delegated to a different
 * collaborator, and no state is kept here.
 */
package nl.raldarel.bics2.applic.spa.status;

import nl.raldarel.bics2.api.model.ESummaryViewType;
import nl.raldarel.bics2.api.model.Status;
import nl.raldarel.bics2.applic.spa.file.summary.ISummaryController;
import nl.raldarel.bics2.common.access.config.INotificationService;

import org.joda.time.DateTime;

/**
 * Implementation of {@link ISpaStatusController}.
 */
public final class SpaStatusController implements ISpaStatusController {

    private final ISummaryController summaryController;
    private final ISpaRevisionUpdateController revisionUpdateController;
    private final INotificationService notificationService;

    public SpaStatusController(ISpaRevisionUpdateController revisionUpdateController,
                               ISummaryController summaryController,
                               INotificationService notificationService) {
        this.revisionUpdateController = revisionUpdateController;
        this.summaryController = summaryController;
        this.notificationService = notificationService;
    }

    @Override
    public Status getStatus(DateTime lastSummaryCheck, DateTime lastUpdateCheck, DateTime lastNotificationCheck, ESummaryViewType summaryViewType) {
        Status spaStatus = new Status();
        // This check runs on every poll, and it also refreshes the update status cache as a side
        // effect. Skipping it would stop change times from being recorded.
        spaStatus.setUpdatesAvailable(revisionUpdateController.checkForModifiedUpdates(lastUpdateCheck));

        // Without a summary view type, the summary controller is not asked at all and the
        // dashboard is reported as unchanged.
        if (summaryViewType == null) {
            spaStatus.setDashboardUpdated(false);
        }
        else {
            spaStatus.setDashboardUpdated(summaryController.areSummariesChanged(lastSummaryCheck, summaryViewType));
        }
        spaStatus.setNotificationsUpdated(notificationService.checkForUpdatedNotifications(lastNotificationCheck));
        return spaStatus;
    }
}
