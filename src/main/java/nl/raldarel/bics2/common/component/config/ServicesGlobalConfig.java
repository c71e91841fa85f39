/*
 * Global config group holding the path and session timeout of the REST and SOAP services.
 */
package nl.raldarel.bics2.common.component.config;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;

import org.joda.time.Duration;

/**
 * The web services of the program; the field initializers are the defaults.
 */
@GroupConfig("services")
public final class ServicesGlobalConfig implements IGlobalConfig {

    /**
     * Defaults to path "/rest" with sessions ending after 30 unused minutes.
     */
    private ServiceConfig spaRest = new ServiceConfig("/rest", Duration.standardMinutes(30));

    /**
     * The SOAP service defaults to "/soap" with no session timeout (null).
     */
    private ServiceConfig amSoap = new ServiceConfig("/soap", null);

    public ServiceConfig getSpaRest() {
        return spaRest;
    }

    public ServiceConfig getAmSoap() {
        return amSoap;
    }
}
