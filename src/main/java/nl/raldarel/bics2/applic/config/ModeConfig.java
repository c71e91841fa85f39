package nl.raldarel.bics2.applic.config;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.config.annotation.ScomDoc;

/**
 * Global config group "am_mode": whether this installation reports to the test environment.
 */
@GroupConfig("am_mode")
public final class ModeConfig implements IGlobalConfig {

    @ScomDoc("Geeft aan of de applicatie in testmodus draait.")
    private boolean testMode = false;

    public boolean isTestMode() {
        return testMode;
    }
}
