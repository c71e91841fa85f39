/*
 * Global config group for the update server URL and the check and reminder intervals, which
 * ApplicRevisionService looks up on each use.
 */
package nl.raldarel.bics2.common.access.revision;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.config.annotation.ScomDoc;

import org.joda.time.Duration;

/**
 * Global config group "update_check": the update server and how often it is asked.
 */
@GroupConfig("update_check")
public final class UpdateCheckConfig implements IGlobalConfig {

    @ScomDoc("De URL van de updateserver.")
    private String updateUrl = "http://127.0.0.1:8097/update";

    /**
     * Defaults to one hour and serves as both the run and retry interval of the update task.
     */
    @ScomDoc("Het interval in seconden tussen twee controles op een nieuwe versie.")
    private Duration checkInterval = Duration.standardHours(1);

    /**
     * Defaults to one day and is returned as a java.time Duration by getUpdateReminderInterval.
     */
    @ScomDoc("Het interval in seconden waarna de SPA opnieuw aan een update herinnert.")
    private Duration reminderInterval = Duration.standardDays(1);

    public String getUpdateUrl() {
        return updateUrl;
    }

    public Duration getCheckInterval() {
        return checkInterval;
    }

    public Duration getReminderInterval() {
        return reminderInterval;
    }
}
