package nl.raldarel.bics2.common.config;

import java.util.UUID;

import nl.raldarel.bics2.common.access.config.type.ILocalConfig;

/**
 * The identity of this installation, made once and then kept.
 */
public final class Bics2Uuid implements ILocalConfig {

    private String uuid = UUID.randomUUID().toString();

    public String getUuid() {
        return uuid;
    }
}
