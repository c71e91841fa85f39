package nl.raldarel.bics2.applic.spa.config.local;

import nl.raldarel.bics2.api.model.EmailAccountDefaults;

/**
 * Settings that the SPA shows to users who are no technical administrators.
 */
public final class SpaNonTechnicalLocalConfig {

    private EmailAccountDefaults emailAccountDefaults;

    public EmailAccountDefaults getEmailAccountDefaults() {
        return emailAccountDefaults;
    }

    public void setEmailAccountDefaults(EmailAccountDefaults emailAccountDefaults) {
        this.emailAccountDefaults = emailAccountDefaults;
    }
}
