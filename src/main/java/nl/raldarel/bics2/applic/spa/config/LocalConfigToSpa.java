/*
 * Builds the SPA email account defaults from the global message configuration by copying host,
 * port and secure flag of its default POP3 and SMTP servers.
 */
package nl.raldarel.bics2.applic.spa.config;

import nl.raldarel.bics2.api.model.EmailAccountDefaults;
import nl.raldarel.bics2.common.access.comm.GlobalMessageConfig;
import nl.raldarel.bics2.common.access.comm.ServerAddress;

/**
 * Converts configuration to its SPA form.
 */
final class LocalConfigToSpa {

    EmailAccountDefaults fromGlobalmessageConfig(GlobalMessageConfig config) {
        return new EmailAccountDefaults()
                .pop3Server(toSpa(config.getDefaultPop3Server()))
                .smtpServer(toSpa(config.getDefaultSmtpServer()));
    }

    /**
     * Both default servers must be present, as the getters are called on the argument without a
     * null check.
     */
    private static nl.raldarel.bics2.api.model.ServerAddress toSpa(ServerAddress server) {
        return new nl.raldarel.bics2.api.model.ServerAddress()
                .host(server.getHost())
                .port(server.getPort())
                .secure(server.isSecure());
    }
}
