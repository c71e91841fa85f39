package nl.raldarel.bics2.common.access.revision;

import nl.raldarel.bics2.common.access.config.type.ILocalConfig;

/**
 * The offered software version that the user dismissed.
 */
public final class DismissedUpdateConfig implements ILocalConfig {

    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
