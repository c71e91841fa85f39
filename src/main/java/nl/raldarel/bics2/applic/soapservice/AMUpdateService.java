package nl.raldarel.bics2.applic.soapservice;

import java.io.OutputStream;

import javax.inject.Inject;

import nl.raldarel.bics2.applic.spa.util.SpaParser;
import nl.raldarel.bics2.common.access.reference.IReferenceUpdateService;
import nl.raldarel.bics2.common.access.revision.ApplicUpdateVersion;
import nl.raldarel.bics2.common.access.revision.IApplicRevisionService;

/**
 * The software and reference data versions and the software update, as the SOAP service offers them.
 */
public final class AMUpdateService {

    private final IApplicRevisionService applicRevisionService;
    private final IReferenceUpdateService referenceUpdateService;

    @Inject
    public AMUpdateService(IApplicRevisionService applicRevisionService,
            IReferenceUpdateService referenceUpdateService) {
        this.applicRevisionService = applicRevisionService;
        this.referenceUpdateService = referenceUpdateService;
    }

    public String getSoftwareVersion() {
        return applicRevisionService.getCurrentVersionInfo().getReleaseNr();
    }

    public boolean isSoftwareUpdateAvailable() {
        return getApplicUpdateVersion() != null;
    }

    public String getSoftwareUpdateVersion() {
        ApplicUpdateVersion updateVersion = getApplicUpdateVersion();
        return updateVersion == null ? null : updateVersion.getVersion();
    }

    /** The reference data is versioned by the time of its last update. */
    public String getReferenceVersion() {
        return SpaParser.toDateTimeString(referenceUpdateService.getLastUpdateTime());
    }

    /** The offered software update, or null when there is none. */
    public ApplicUpdateVersion getApplicUpdateVersion() {
        return applicRevisionService.getUpdateVersion();
    }

    public boolean isApplicUpdateDismissed() {
        return applicRevisionService.isUpdateDismissed();
    }

    public void dismissApplicUpdate() {
        applicRevisionService.dismissUpdate();
    }

    public String getInstallerName() {
        return applicRevisionService.getInstallerName();
    }

    public void downloadInstaller(OutputStream output) {
        applicRevisionService.downloadInstaller(output);
    }
}
