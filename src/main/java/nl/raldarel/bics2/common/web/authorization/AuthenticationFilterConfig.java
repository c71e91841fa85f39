package nl.raldarel.bics2.common.web.authorization;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.joda.time.Duration;

/**
 * Paths of a token secured service that need no session, and after how long an unused session ends.
 */
public final class AuthenticationFilterConfig {

    private final ImmutableSet<String> excludedPaths;
    private final Duration sessionTimeout;

    public AuthenticationFilterConfig(Set<String> excludedPaths, Duration sessionTimeout) {
        this.excludedPaths = ImmutableSet.copyOf(excludedPaths);
        this.sessionTimeout = sessionTimeout;
    }

    public ImmutableSet<String> getExcludedPaths() {
        return excludedPaths;
    }

    public Duration getSessionTimeout() {
        return sessionTimeout;
    }
}
