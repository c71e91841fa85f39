package nl.raldarel.bics2.applic.spa.status;

import nl.raldarel.bics2.api.model.ESummaryViewType;
import nl.raldarel.bics2.api.model.Status;
import nl.raldarel.bics2.common.web.IContextProvider;

import org.joda.time.DateTime;

/**
 * Controller for answering requests concerning the ARM status.
 */
public interface ISpaStatusController extends IContextProvider {

    /**
     * @param lastSummaryCheck
     *            date to check modifications in summaries.
     * @param lastUpdateCheck
     *            date to check modifications in updates.
     * @param lastNotificationCheck
     *            date to check modifications in notification.
     * @param summaryViewType
     *            type of summary view to check for modifications.
     * @return {@link Status} of ARM.
     */
    Status getStatus(DateTime lastSummaryCheck, DateTime lastUpdateCheck, DateTime lastNotificationCheck, ESummaryViewType summaryViewType);
}
