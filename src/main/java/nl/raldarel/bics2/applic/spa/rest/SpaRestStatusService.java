/*
 * Serves the application status and update endpoints through the status controller, the revision
 * update controller and the authorization controller. getStatus turns the client's three
 * last-check timestamps into DateTime values for the status controller. getUpdates returns the
 * available updates stamped with the server's current time. The installer download streams the
 * installer under its name when an update version exists, and dismissing an update goes through
 * the authorization controller with the retrieve-update maintenance role.
 */
package nl.raldarel.bics2.applic.spa.rest;

import java.util.Objects;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import nl.raldarel.bics2.api.NotFoundException;
import nl.raldarel.bics2.api.StatusApiService;
import nl.raldarel.bics2.api.model.EErrorMessage;
import nl.raldarel.bics2.api.model.ESummaryViewType;
import nl.raldarel.bics2.api.model.Status;
import nl.raldarel.bics2.api.model.UpdateList;
import nl.raldarel.bics2.applic.spa.SpaGenericException;
import nl.raldarel.bics2.applic.spa.authorization.ISpaAuthorizationController;
import nl.raldarel.bics2.applic.spa.status.ISpaRevisionUpdateController;
import nl.raldarel.bics2.applic.spa.status.ISpaStatusController;
import nl.raldarel.bics2.applic.spa.util.SpaResponseHelper;
import nl.raldarel.bics2.common.access.revision.ApplicUpdateVersion;
import nl.raldarel.bics2.common.entity.config.EAuthorization;

import org.joda.time.DateTime;

public final class SpaRestStatusService extends StatusApiService {

    private final ISpaStatusController statusController;

    private final ISpaAuthorizationController authorizationController;

    private final ISpaRevisionUpdateController updateController;

    public SpaRestStatusService(ISpaStatusController statusController,
        ISpaAuthorizationController authorizationController, ISpaRevisionUpdateController updateController) {
        this.statusController = Objects.requireNonNull(statusController);
        this.authorizationController = Objects.requireNonNull(authorizationController);
        this.updateController = Objects.requireNonNull(updateController);
    }

    @Override
    public Response getStatus(Long lastSummaryCheckTimestamp, Long lastUpdateCheckTimestamp,
        Long lastNotificationCheckTimestamp, ESummaryViewType viewType, Context context) {

        // Only the summary timestamp is multiplied by 1000, turning seconds into milliseconds, so
        // 1700000000 becomes 1700000000000; the update and notification timestamps reach DateTime
        // unchanged, and a null summary timestamp stays null before wrapping.
        Status status = statusController.getStatus(new DateTime(lastSummaryCheckTimestamp == null ? null : lastSummaryCheckTimestamp * 1000),
            new DateTime(lastUpdateCheckTimestamp), new DateTime(lastNotificationCheckTimestamp),
            viewType);
        return Response.ok(status).build();
    }

    @Override
    public Response getUpdates(Context context) throws NotFoundException {
        // The list carries the server's current time in epoch milliseconds next to the updates.
        UpdateList updateList = new UpdateList().timestamp(DateTime.now().getMillis())
            .spaUpdates(updateController.getUpdates());

        return Response.ok(updateList).build();
    }

    @Override
    public Response postDownloadInstaller(Context context) {
        ApplicUpdateVersion version = updateController.getArmUpdateVersion();
        // Without an update version the request fails with NO_UPDATE_AVAILABLE and nothing is
        // streamed.
        if (version == null) {
            throw new SpaGenericException(EErrorMessage.NO_UPDATE_AVAILABLE);
        }
        // The method reference defers the download: the installer is written when the response
        // entity is written, not at this point.
        StreamingOutput streamingOutput = updateController::downloadInstaller;

        return SpaResponseHelper.stream(streamingOutput, updateController.getInstallerName());
    }

    @Override
    public Response postDismissUpdate(Context context) {
        // The dismiss action is handed to the authorization controller together with the required
        // role, and that controller decides whether it runs; this method answers 200 once that
        // call returns.
        authorizationController
            .runWhenUserHasRole(EAuthorization.AR_MAINTAIN_RETRIEVE_UPDATE, updateController::dismissUpdate);
        return Response.ok().build();
    }

}
