package nl.raldarel.bics2.common.access.config;

import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.access.config.type.ILocalConfig;

/**
 * Reads the configs.
 */
public interface IConfigQueryService {

    <T extends IGlobalConfig> T getGlobalConfig(Class<T> type);

    <T extends ILocalConfig> T getLocalConfig(Class<T> type);
}
