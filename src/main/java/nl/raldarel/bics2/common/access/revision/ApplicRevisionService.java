/*
 * Asks an HTTP update server for a newer release, both as a scheduled task (execute runs
 * checkForUpdate) and through the IApplicRevisionService methods. checkForUpdate reads the
 * server's "version" JSON and compares it part by part with the running release. It stores the
 * result in three volatile fields, the offered version, the installer name and the state, which
 * the getters read without locking. downloadInstaller and dismissUpdate need an earlier check that
 * found a newer version. A dismissal is stored in local config, and getUpdateState reports IDLE
 * for that exact version until the server offers another one.
 */
package nl.raldarel.bics2.common.access.revision;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Ordering;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import nl.raldarel.bics2.common.access.applic.IBics2PropertiesService;
import nl.raldarel.bics2.common.access.applic.ILogService;
import nl.raldarel.bics2.common.access.applic.ILoggerService;
import nl.raldarel.bics2.common.access.config.IConfigDataService;
import nl.raldarel.bics2.common.component.TaskBase;
import nl.raldarel.bics2.common.component.config.TaskConfig;
import nl.raldarel.bics2.common.config.Bics2Uuid;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.type.VersionInfo;

/**
 * Asks the update server for its newest version, as a task on the interval of {@link UpdateCheckConfig}
 * and on demand; every request carries the properties query string. A newer version is offered until
 * the server stops offering it; a dismissed offer counts as no update.
 */
@Singleton
public final class ApplicRevisionService extends TaskBase implements IApplicRevisionService {

    /**
     * Used for both the connect and the read timeout; a timeout is an IOException, so
     * checkForUpdate ends in FAILED and downloadInstaller throws UncheckedIOException.
     */
    private static final int TIMEOUT_MS = 30_000;

    private final VersionInfo versionInfo;
    private final IConfigDataService configService;
    private final IBics2PropertiesService propertiesService;
    private final ILogService updateLog;
    /**
     * Stays IDLE until the first check ends; it is written only inside the synchronized
     * checkForUpdate.
     */
    private volatile EArmUpdateState state = EArmUpdateState.IDLE;
    private volatile ApplicUpdateVersion updateVersion;
    private volatile String installerName;

    @Inject
    public ApplicRevisionService(VersionInfo versionInfo, IConfigDataService configService,
            IBics2PropertiesService propertiesService, ILoggerService loggerService) {
        this.versionInfo = versionInfo;
        this.configService = configService;
        this.propertiesService = propertiesService;
        // Creating the service also saves Bics2Uuid, so the installation's uuid is made and stored
        // before any request is built.
        this.updateLog = loggerService.getUpdateLogger(ApplicRevisionService.class);
        // The installation's uuid is made once and kept, so every query string carries the same one.
        configService.saveLocalConfig(configService.getLocalConfig(Bics2Uuid.class));
    }

    @Override
    public boolean execute() {
        // The task's status is true only when this run found a newer version; a failed check
        // reports false, the same as no update.
        return checkForUpdate();
    }

    @Override
    public TaskConfig getTaskConfig() {
        // The configured check interval serves as both the run interval and the retry interval,
        // and the task is always enabled.
        org.joda.time.Duration interval = getConfig().getCheckInterval();
        return new TaskConfig(interval, interval, true);
    }

    /**
     * @return whether a newer version is offered
     */
    public synchronized boolean checkForUpdate() {
        try (Reader reader = new InputStreamReader(open("version"), StandardCharsets.UTF_8)) {
            // Gson fills ServerVersion's private fields by matching JSON member names, so a member
            // the server leaves out stays null or false.
            ServerVersion newest = new Gson().fromJson(reader, ServerVersion.class);
            boolean newer = isNewer(newest.version);
            // When the offer is not newer, the offer and the installer name are cleared, so an
            // earlier offer disappears once the server stops offering it.
            updateVersion = newer ? new ApplicUpdateVersion(newest.version, newest.dismissable, newest.messageKey,
                    ImmutableMap.copyOf(newest.changeLogs)) : null;
            installerName = newer ? newest.installer : null;
            state = newer ? EArmUpdateState.UPDATE_AVAILABLE : EArmUpdateState.IDLE;
            updateLog.info("Update server offers {}, running {}", newest.version, versionInfo.getReleaseNr());
            return newer;
        } catch (IOException | JsonParseException e) {
            updateLog.info("Update check failed: {}", e.toString());
            state = EArmUpdateState.FAILED;
            return false;
        }
    }

    private boolean isNewer(String version) {
        // Compares the numeric parts lexicographically, so parts [2, 10, 0] beat [2, 9, 5] because
        // 10 > 9, and [2, 1] is older than [2, 1, 0] because a prefix sorts first.
        return Ordering.<Integer>natural().lexicographical().compare(parts(version), parts(versionInfo.getReleaseNr())) > 0;
    }

    private static List<Integer> parts(String releaseNr) {
        // A part that is not a number makes Integer.valueOf throw NumberFormatException, which
        // checkForUpdate does not catch.
        return new VersionInfo(releaseNr, null).getReleaseParts().stream().map(Integer::valueOf).collect(Collectors.toList());
    }

    private InputStream open(String resource) throws IOException {
        // The request URL is <updateUrl>/<resource>?<properties query string>, with the config
        // looked up again on every request.
        URLConnection connection = new URL(getConfig().getUpdateUrl() + "/" + resource + "?"
                + propertiesService.getPropertiesAsQueryString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // getInputStream sends the request, and the caller must close the returned stream.
        return connection.getInputStream();
    }

    private UpdateCheckConfig getConfig() {
        return configService.getGlobalConfig(UpdateCheckConfig.class);
    }

    @Override
    public VersionInfo getCurrentVersionInfo() {
        return versionInfo;
    }

    @Override
    public EArmUpdateState getUpdateState() {
        // Dismissal is applied when the state is read, not stored in state, so a dismissed offer
        // reads as IDLE while getUpdateVersion still returns it.
        return state == EArmUpdateState.UPDATE_AVAILABLE && isUpdateDismissed() ? EArmUpdateState.IDLE : state;
    }

    @Override
    public ApplicUpdateVersion getUpdateVersion() {
        return updateVersion;
    }

    @Override
    public void downloadInstaller(OutputStream output) {
        // Without an offered update this throws IllegalStateException; otherwise the installer is
        // copied into output, which is left open.
        Preconditions.checkState(updateVersion != null, "No update offered");
        try (InputStream input = open("installer")) {
            input.transferTo(output);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String getInstallerName() {
        return installerName;
    }

    @Override
    public void dismissUpdate() {
        // The volatile field is read once, so the check and the saved version use the same offer
        // even if a concurrent check replaces it.
        ApplicUpdateVersion offered = updateVersion;
        Preconditions.checkState(offered != null && offered.isDismissable(), "No dismissable update offered");
        DismissedUpdateConfig dismissed = configService.getLocalConfig(DismissedUpdateConfig.class);
        dismissed.setVersion(offered.getVersion());
        // Only one dismissed version is kept; each dismissal overwrites the one before.
        configService.saveLocalConfig(dismissed);
    }

    @Override
    public boolean isUpdateDismissed() {
        ApplicUpdateVersion offered = updateVersion;
        // Exact string equality, so a later, different offered version is not covered by an
        // earlier dismissal.
        return offered != null
            && offered.getVersion().equals(configService.getLocalConfig(DismissedUpdateConfig.class).getVersion());
    }

    @Override
    public Duration getUpdateReminderInterval() {
        // Converted through milliseconds from the Joda duration in the config.
        return Duration.ofMillis(getConfig().getReminderInterval().getMillis());
    }

    /** The update server's answer. */
    private static final class ServerVersion {
        /**
         * Gson fills these fields from the server's JSON; installer is the file name that
         * getInstallerName reports.
         */
        private String version;
        private boolean dismissable;
        private String messageKey;
        private Map<ELanguage, String> changeLogs;
        private String installer;
    }
}
