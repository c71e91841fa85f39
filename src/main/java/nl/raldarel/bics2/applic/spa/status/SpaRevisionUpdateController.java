/*
 * Reports the state of two update sources, the software revision service and the reference data
 * update service, to the SPA. getUpdates builds fresh Update records from both services on each
 * call. checkForModifiedUpdates feeds the current state of both into an UpdateStatusCache and asks
 * it whether anything changed after a given moment. The remaining methods pass straight through to
 * the revision service.
 */
package nl.raldarel.bics2.applic.spa.status;

import java.io.OutputStream;
import java.util.List;

import nl.raldarel.bics2.api.model.EUpdateType;
import nl.raldarel.bics2.api.model.Update;
import nl.raldarel.bics2.applic.spa.util.SpaParser;
import nl.raldarel.bics2.common.access.reference.IReferenceUpdateService;
import nl.raldarel.bics2.common.access.revision.ApplicUpdateVersion;
import nl.raldarel.bics2.common.access.revision.IApplicRevisionService;

import org.joda.time.DateTime;

/**
 * Implementation of {@link ISpaRevisionUpdateController}.
 */
public final class SpaRevisionUpdateController implements ISpaRevisionUpdateController {

    /**
     * This cache belongs to the controller instance, so change times are tracked per controller.
     * Only checkForModifiedUpdates writes to it.
     */
    private final UpdateStatusCache statusCache = new UpdateStatusCache();

    private final IReferenceUpdateService referenceUpdateService;
    private final IApplicRevisionService applicRevisionService;

    /**
     * The revision service comes first and the reference update service second, which is the
     * reverse of the field order.
     */
    public SpaRevisionUpdateController(IApplicRevisionService applicRevisionService, IReferenceUpdateService rdsUpdateService) {
        this.referenceUpdateService = rdsUpdateService;
        this.applicRevisionService = applicRevisionService;
    }

    @Override
    public List<Update> getUpdates() {
        // The software entry is always first and the reference data entry second. List.of returns
        // an unmodifiable list.
        return List.of(getArmUpdateStatus(), getRdsUpdateStatus());
    }

    private Update getRdsUpdateStatus() {
        Update rdsUpdateStatus = new Update();
        rdsUpdateStatus.setType(EUpdateType.REFERENCE_DATA);
        rdsUpdateStatus.setCurrentVersion(SpaParser.toDateTimeString(referenceUpdateService.getLastUpdateTime()));
        rdsUpdateStatus.setStatus(UpdateStatusMapper.fromRdsUpdateState(referenceUpdateService.getCurrentState()));
        return rdsUpdateStatus;
    }

    private Update getArmUpdateStatus() {
        Update armUpdateStatus = new Update();
        armUpdateStatus.setType(EUpdateType.SOFTWARE);
        armUpdateStatus.setCurrentVersion(applicRevisionService.getCurrentVersionInfo().getReleaseNr());
        armUpdateStatus.setStatus(UpdateStatusMapper.fromArmUpdateState(applicRevisionService.getUpdateState()));
        ApplicUpdateVersion updateVersion = applicRevisionService.getUpdateVersion();
        // With no update version available, the dismissable flag and message key are left unset on
        // the Update.
        if (updateVersion != null) {
            armUpdateStatus.setDismissable(updateVersion.isDismissable());
            armUpdateStatus.setMessageKey(updateVersion.getMessageKey());
        }
        return armUpdateStatus;
    }

    @Override
    public ApplicUpdateVersion getArmUpdateVersion() {
        return applicRevisionService.getUpdateVersion();

    }

    @Override
    public void downloadInstaller(OutputStream output) {
        applicRevisionService.downloadInstaller(output);
    }

    @Override
    public synchronized boolean checkForModifiedUpdates(DateTime since) {
        statusCache.update(UpdateStatusCache.EUpdateEngine.RDS, UpdateStatusMapper.fromRdsUpdateState(referenceUpdateService.getCurrentState()));
        statusCache.update(UpdateStatusCache.EUpdateEngine.ARM, UpdateStatusMapper.fromArmUpdateState(applicRevisionService.getUpdateState()));
        return statusCache.isModifiedSince(since);
    }

    @Override
    public String getInstallerName() {
        return applicRevisionService.getInstallerName();
    }

    @Override
    public void dismissUpdate() {
        applicRevisionService.dismissUpdate();
    }
}
