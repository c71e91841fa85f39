/*
 * Config group bound to reference_data with three settings and their defaults: the reference data
 * server URL, how often to check for new data, and how long to wait before retrying a failed
 * download.
 */
package nl.raldarel.bics2.applic.spa.referencedata;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.config.annotation.ScomDoc;

import org.joda.time.Duration;

/**
 * Global config group "reference_data": where and how often the reference data is downloaded.
 */
@GroupConfig("reference_data")
public final class ReferenceDataConfig implements IGlobalConfig {

    @ScomDoc("De URL van de referentiedataserver.")
    private String url = "http://127.0.0.1:8093/referencedata";

    /**
     * Defaults to one day, 86400 seconds between checks.
     */
    @ScomDoc("Het tijdsinterval in seconden tussen de controles op nieuwe referentiedata.")
    private Duration updateInterval = Duration.standardDays(1);

    /**
     * Defaults to one minute, 60 seconds.
     */
    @ScomDoc("Het tijdsinterval in seconden waarna een mislukte download opnieuw geprobeerd wordt.")
    private Duration retryInterval = Duration.standardMinutes(1);

    public String getUrl() {
        return url;
    }

    public Duration getUpdateInterval() {
        return updateInterval;
    }

    public Duration getRetryInterval() {
        return retryInterval;
    }
}
