/*
 * Serves support endpoints for application information, log file download and client
 * configuration. getInfo builds an InformationObject from the current version info, the demo and
 * test mode flags, and four release notes URLs, each formatted with the short release number. Log
 * files come from the support service and are streamed, with 204 when the file is absent. The
 * client configuration combines the polling timeout and maximum suggestions from the SPA config
 * with the update reminder interval from the revision service. Collaborators are field-injected,
 * so the class works only after the container has filled them.
 */
package nl.raldarel.bics2.applic.spa.rest;

import java.io.File;
import java.util.IllegalFormatException;

import javax.inject.Inject;
import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.SupportApiService;
import nl.raldarel.bics2.api.model.ApplicationConfig;
import nl.raldarel.bics2.api.model.ELogFileType;
import nl.raldarel.bics2.api.model.InformationObject;
import nl.raldarel.bics2.applic.config.ModeConfig;
import nl.raldarel.bics2.applic.spa.config.ApplicationSpaConfig;
import nl.raldarel.bics2.applic.spa.support.ISpaSupportService;
import nl.raldarel.bics2.applic.spa.support.SpaExternalResourcesConfig;
import nl.raldarel.bics2.applic.spa.util.SpaResponseHelper;
import nl.raldarel.bics2.common.access.comm.HomeAccountConfig;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.access.revision.IApplicRevisionService;
import nl.raldarel.bics2.common.type.VersionInfo;
import nl.technolution.core.Log;

import org.slf4j.Logger;

public final class SpaRestSupportService extends SupportApiService {

    private static final Logger LOG = Log.getLogger();

    @Inject
    private IApplicRevisionService armService;

    @Inject
    private IConfigQueryService configService;

    @Inject
    private ISpaSupportService supportService;

    @Inject
    private IApplicRevisionService applicRevisionService;

    @Override
    public Response getInfo(Context context) {
        return Response.ok(getInfo())
            .build();
    }

    /**
     * Can also be called without a request context; getInfo(Context) only wraps its result in a
     * 200 response.
     */
    public InformationObject getInfo() {
        InformationObject informationObject = new InformationObject();

        VersionInfo versionInfo = armService.getCurrentVersionInfo();
        informationObject.setVersion(versionInfo.getShortReleaseNr());
        informationObject.setVersionDate(versionInfo.getBuildTimeStamp());

        boolean demoMode = configService.getLocalConfig(HomeAccountConfig.class)
            .isDemoMode();
        informationObject.setDemoMode(demoMode);

        // Test mode is reported only outside demo mode: when demoMode is true, the global
        // ModeConfig is not read and testMode is false.
        boolean testMode = !demoMode && configService.getGlobalConfig(ModeConfig.class).isTestMode();
        informationObject.setTestMode(testMode);

        SpaExternalResourcesConfig externalResources = configService.getGlobalConfig(SpaExternalResourcesConfig.class);
        informationObject.setReleaseNotesDeUrl(formatUrl(externalResources.getReleaseNotesDeUrl()));
        informationObject.setReleaseNotesEnUrl(formatUrl(externalResources.getReleaseNotesEnUrl()));
        informationObject.setReleaseNotesFrUrl(formatUrl(externalResources.getReleaseNotesFrUrl()));
        informationObject.setReleaseNotesNlUrl(formatUrl(externalResources.getReleaseNotesNlUrl()));

        return informationObject;
    }

    private String formatUrl(String url) {
        // A missing URL stays null in the information object.
        if (url == null) {
            return null;
        }

        try {
            // The URL is used as a format pattern with the short release number as its argument:
            // for notes-%s.pdf and release 2.3 the result is notes-2.3.pdf, and a URL without
            // format specifiers comes back unchanged because String.format ignores extra
            // arguments.
            return String.format(url, armService.getCurrentVersionInfo().getShortReleaseNr());
        } catch (IllegalFormatException e) {
            // A pattern that String.format rejects, such as one with an unknown conversion, is
            // returned as given instead of failing the request.
            return url;
        }
    }

    @Override
    public Response getLogFile(ELogFileType logFileType, Context context) {
        File file = supportService.getLogFile(logFileType);
        // A missing file is logged with its absolute path and answered with 204 No Content rather
        // than an error status.
        if (!file.exists()) {
            LOG.info("Log file could not be found at: {}", file.getAbsolutePath());
            return Response.status(Response.Status.NO_CONTENT).build();
        }
        return SpaResponseHelper.file(file);
    }

    @Override
    public Response getApplicationConfig(Context context) {
        ApplicationSpaConfig config = configService.getGlobalConfig(ApplicationSpaConfig.class);
        // Both durations are sent to the client in milliseconds.
        ApplicationConfig spaConfig = new ApplicationConfig()
            .pollingTimeoutMs(config.getPollingTimeout().getMillis())
            .updateReminderIntervalMs(applicRevisionService.getUpdateReminderInterval().toMillis())
            .maxSuggestions(config.getMaxSuggestions());

        return Response.ok(spaConfig).build();
    }

}
