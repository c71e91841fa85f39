package nl.raldarel.bics2.common.access.revision;

import java.io.OutputStream;
import java.time.Duration;

import nl.raldarel.bics2.common.type.VersionInfo;

/**
 * The running software version and the update that the update server offers (null when none).
 */
public interface IApplicRevisionService {

    VersionInfo getCurrentVersionInfo();

    EArmUpdateState getUpdateState();

    ApplicUpdateVersion getUpdateVersion();

    void downloadInstaller(OutputStream output);

    String getInstallerName();

    void dismissUpdate();

    boolean isUpdateDismissed();

    Duration getUpdateReminderInterval();
}
