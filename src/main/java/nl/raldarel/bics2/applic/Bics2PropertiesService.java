/*
 * Serves the current system properties as a query string by assembling a fresh Bics2Properties on
 * each request. It takes the installation UUID and home e-mail address from local configuration,
 * the release number from version info, the current configuration version, and the last
 * reference-data update time. Nothing is cached, so each call reflects the state at that moment.
 */
package nl.raldarel.bics2.applic;

import javax.inject.Inject;

import nl.raldarel.bics2.common.access.applic.IBics2PropertiesService;
import nl.raldarel.bics2.common.access.comm.HomeAccountConfig;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.access.config.IConfigUpdateService;
import nl.raldarel.bics2.common.access.reference.IReferenceUpdateService;
import nl.raldarel.bics2.common.config.Bics2Uuid;
import nl.raldarel.bics2.common.type.VersionInfo;

import org.joda.time.DateTime;

/**
 * Access service to retrieve the current BICS2 system properties.
 */
public final class Bics2PropertiesService implements IBics2PropertiesService {

    @Inject
    private VersionInfo versionInfo;
    @Inject
    private IConfigQueryService configDataService;
    @Inject
    private IConfigUpdateService configAdminService;
    @Inject
    private IReferenceUpdateService rdsUpdateService;

    private Bics2Properties getProperties() {
        // A null time here ends up as an empty "bics2-rd-date" value in the query string.
        DateTime refDataDate = rdsUpdateService.getLastUpdateTime();

        String uuid = configDataService.getLocalConfig(Bics2Uuid.class).getUuid();
        String mailAddress = configDataService.getLocalConfig(HomeAccountConfig.class).getEmailAddress();

        return new Bics2Properties(uuid, versionInfo.getReleaseNr(),
                configAdminService.getCurrentVersion(),
                refDataDate, mailAddress);
    }

    @Override
    public String getPropertiesAsQueryString() {
        return getProperties().toQueryString();
    }
}
