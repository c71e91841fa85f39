/*
 * Gathers what the SOAP service offers about versions and updates, passing each call to one of the
 * injected services. Software versions, update state and installer data come from the revision
 * service. The reference version is the last update time, formatted by SpaParser. The installer
 * folder comes from the settings, and reference updates start through the updater.
 */
package nl.raldarel.bics2.applic.soapservice;

import java.io.File;
import java.io.OutputStream;

import javax.inject.Inject;

import nl.raldarel.bics2.applic.Bics2Settings;
import nl.raldarel.bics2.applic.spa.referencedata.IReferencedataUpdater;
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
    private final Bics2Settings settings;
    private final IReferencedataUpdater referencedataUpdater;

    /**
     * All four collaborators are supplied through the constructor and never replaced.
     */
    @Inject
    public AMUpdateService(IApplicRevisionService applicRevisionService,
            IReferenceUpdateService referenceUpdateService, Bics2Settings settings,
            IReferencedataUpdater referencedataUpdater) {
        this.applicRevisionService = applicRevisionService;
        this.referenceUpdateService = referenceUpdateService;
        this.settings = settings;
        this.referencedataUpdater = referencedataUpdater;
    }

    public void startReferenceDataUpdate() {
        // Only starts the updater; no result comes back to the caller.
        referencedataUpdater.triggerUpdater();
    }

    public String getSoftwareVersion() {
        return applicRevisionService.getCurrentVersionInfo().getReleaseNr();
    }

    public boolean isSoftwareUpdateAvailable() {
        // Asks the revision service again on each call rather than caching an answer.
        return getApplicUpdateVersion() != null;
    }

    public String getSoftwareUpdateVersion() {
        ApplicUpdateVersion updateVersion = getApplicUpdateVersion();
        // Gives null when no update is offered, not an empty string.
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

    public File getInstallerFolder() {
        // Example: a data folder D gives D/installers. The folder may not exist yet, and
        // createInstallerFile creates it before writing.
        return new File(settings.getDataFolder(), "installers");
    }

    public String getInstallerName() {
        return applicRevisionService.getInstallerName();
    }

    public void downloadInstaller(OutputStream output) {
        // The caller owns the stream: createInstallerFile opens it and closes it around this call.
        applicRevisionService.downloadInstaller(output);
    }
}
