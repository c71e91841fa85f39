package nl.raldarel.bics2.common.access.config;

import nl.raldarel.bics2.common.access.config.type.ILocalConfig;

/**
 * Reads the configs and stores the local ones.
 */
public interface IConfigDataService extends IConfigQueryService {

    void saveLocalConfig(ILocalConfig config);
}
