package nl.raldarel.bics2.common.component.config;

import org.joda.time.Duration;

/**
 * Where a web service is served and, for a token secured service, after how long an unused session ends.
 */
public final class ServiceConfig {

    private String path;
    private Duration sessionTimeout;

    public ServiceConfig(String path, Duration sessionTimeout) {
        this.path = path;
        this.sessionTimeout = sessionTimeout;
    }

    public String getPath() {
        return path;
    }

    public Duration getSessionTimeout() {
        return sessionTimeout;
    }
}
