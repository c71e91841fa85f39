/*
 * Names the program's two web services by string id. For each service it picks that service's
 * configuration out of the global services configuration and gives the authorization its users
 * need.
 */
package nl.raldarel.bics2.common;

import java.util.Arrays;
import java.util.function.Function;

import nl.raldarel.bics2.common.component.config.ServiceConfig;
import nl.raldarel.bics2.common.component.config.ServicesGlobalConfig;
import nl.raldarel.bics2.common.entity.config.EAuthorization;

/**
 * The web services of the program, each with its configuration and the authorization its users need.
 */
public enum EBics2Service {
    /**
     * Carries no authorization, so getAuthorization returns null for this service.
     */
    SPA_REST("spa_rest", null, ServicesGlobalConfig::getSpaRest),
    AM_SOAP("am_soap", EAuthorization.AR_SOAP_ACCESS, ServicesGlobalConfig::getAmSoap);

    private final String id;
    private final EAuthorization authorization;
    private final Function<ServicesGlobalConfig, ServiceConfig> config;

    EBics2Service(String id, EAuthorization authorization, Function<ServicesGlobalConfig, ServiceConfig> config) {
        this.id = id;
        this.authorization = authorization;
        this.config = config;
    }

    public String getId() {
        return id;
    }

    public EAuthorization getAuthorization() {
        return authorization;
    }

    public ServiceConfig getConfig(ServicesGlobalConfig servicesConfig) {
        return config.apply(servicesConfig);
    }

    /**
     * Matches the id exactly, so "am_soap" gives AM_SOAP. An unknown or null id gives null rather
     * than an exception.
     */
    public static EBics2Service fromId(String id) {
        return Arrays.stream(values()).filter(service -> service.id.equals(id)).findFirst().orElse(null);
    }
}
