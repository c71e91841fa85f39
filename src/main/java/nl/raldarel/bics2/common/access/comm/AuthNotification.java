/*
 * Carries the local key configuration and the register URL of one registration notification; its
 * text is found under a fixed message key that all instances share.
 */
package nl.raldarel.bics2.common.access.comm;

import nl.raldarel.bics2.common.entity.hermesauth.LocalAuthKeyConfig;

/**
 * Asks the user to register the organisation's key at the register URL.
 */
public final class AuthNotification {

    private static final String MESSAGE_KEY = "Notification.AUTH_REGISTRATION";

    private final LocalAuthKeyConfig keyConfig;
    private final String registerUrl;

    public AuthNotification(LocalAuthKeyConfig keyConfig, String registerUrl) {
        this.keyConfig = keyConfig;
        this.registerUrl = registerUrl;
    }

    /**
     * Static because the key does not depend on any instance.
     */
    public static String getMessageKey() {
        return MESSAGE_KEY;
    }

    public LocalAuthKeyConfig getKeyConfig() {
        return keyConfig;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }
}
