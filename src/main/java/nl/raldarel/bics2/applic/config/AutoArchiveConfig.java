/*
 * Holds the "am_auto_archive" global settings group: three durations, each with a built-in
 * default, exposed only through getters since the class has no setters.
 */
package nl.raldarel.bics2.applic.config;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.config.annotation.ScomDoc;

import org.joda.time.Duration;

@GroupConfig("am_auto_archive")
public final class AutoArchiveConfig implements IGlobalConfig {

    @ScomDoc("De minimale tijd in seconden dat de ETA in het verleden moet liggen voor het kunnen "
            + "toepassen van auto-archive.")
    private Duration minimalEtaInPastMargin = Duration.standardHours(48);

    @ScomDoc("De minimale duur in seconden dat een reis moet duren om als betrouwbaar reisduur beschouwd te worden.")
    private Duration minimalVoyageDuration = Duration.standardHours(2);

    @ScomDoc("De vervangende reisduur waarde als een reisduur als onbetrouwbaar word beschouwd.")
    private Duration minimalVoyageDurationDefault = Duration.standardHours(48);

    public Duration getMinimalEtaInPastMargin() {
        return minimalEtaInPastMargin;
    }

    public Duration getMinimalVoyageDuration() {
        return minimalVoyageDuration;
    }

    public Duration getMinimalVoyageDurationDefault() {
        return minimalVoyageDurationDefault;
    }
}
