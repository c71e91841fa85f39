/*
 * Converts home account settings in both directions between the SPA REST model (HomeAccount with
 * its webservice or email part) and the backend HomeAccountConfig, and also builds a fixed demo
 * configuration. The public methods fromSpa and toSpa switch on the account type and hand off to
 * one private builder per direction and type. The builders share createSenderConfig and the two
 * server address converters. Nothing is kept between calls: every method is static and works on
 * fresh objects.
 */
package nl.raldarel.bics2.applic.spa.rest.convert;

import com.google.common.base.Strings;

import nl.raldarel.bics2.api.model.EHomeAccountType;
import nl.raldarel.bics2.api.model.EmailAccount;
import nl.raldarel.bics2.api.model.HomeAccount;
import nl.raldarel.bics2.api.model.WebserviceAccount;
import nl.raldarel.bics2.common.access.comm.EAccountType;
import nl.raldarel.bics2.common.access.comm.ERunMode;
import nl.raldarel.bics2.common.access.comm.HomeAccountConfig;
import nl.raldarel.bics2.common.access.comm.SenderConfig;
import nl.raldarel.bics2.common.access.comm.ServerAddress;
import nl.raldarel.bics2.common.access.config.type.ILocalConfig;

/**
 * Utility class that converts {@link HomeAccount SPA home account} to and from {@link HomeAccountConfig backend
 * configuration} and vice versa. 
 */
public final class HomeAccountMapper {

    private HomeAccountMapper() {
        // prevent instantiation
    }

    /**
     * Returns the {@link HomeAccountConfig backend config} by converting the given {@link HomeAccount SPA home
     * account}.
     * 
     * @param spaConfig
     *            SPA home account to convert
     * @param defaultSenderInfo
     *            default sender information in case the given SPA home account does not override the sender information
     * @return configuration
     */
    public static HomeAccountConfig fromSpa(HomeAccount spaConfig, SenderInfo defaultSenderInfo) {
        // Only the WEBSERVICE branch uses defaultSenderInfo; EMAIL ignores it. Any other type
        // value throws IllegalArgumentException, and a null type fails with NullPointerException
        // because Java cannot switch on a null enum.
        switch (spaConfig.getType()) {
        case WEBSERVICE:
            return toWebserviceAccount(spaConfig, defaultSenderInfo);
        case EMAIL:
            return toMailAccount(spaConfig);
        default:
            throw new IllegalArgumentException("Unknown account type: " + spaConfig.getType());
        }
    }

    /**
     * @return Generates a {@link HomeAccountConfig Demo home account} to be used when SPA is in demo mode.
     */
    public static ILocalConfig createDemoHomeAccount() {
        // Builds a WEBSERVICE account in DEMO run mode with fixed credentials and sender values.
        // Both POP3 (port 995) and SMTP (port 465) are marked secure. It is returned as the
        // broader ILocalConfig type.
        HomeAccountConfig hac = new HomeAccountConfig();
        hac.setUsername("demo");
        hac.setPassword("demo");
        hac.setSender(createSenderConfig("demo", "sender@mailbox.example", "demo", 900099999));
        hac.setAccountType(EAccountType.WEBSERVICE);
        hac.setRunMode(ERunMode.DEMO);
        hac.setPop3Server(new ServerAddress("mail.demo-server.example", 995, true));
        hac.setSmtpServer(new ServerAddress("mail.demo-server.example", 465, true));
        return hac;
    }

    public static HomeAccount toSpa(HomeAccountConfig homeAccountConfig) {
        // The backend type is named MAIL while the SPA type is EMAIL, so the two switches use
        // different constants for the same kind of account.
        switch (homeAccountConfig.getAccountType()) {
        case WEBSERVICE: {
            return toSpaWebserviceAccount(homeAccountConfig);
        }
        case MAIL: {
            return toSpaMailAccount(homeAccountConfig);
        }
        default: {
            throw new IllegalArgumentException("Unknown account type: " + homeAccountConfig.getAccountType());
        }
        }
    }

    private static HomeAccountConfig toWebserviceAccount(HomeAccount spaConfig, SenderInfo defaultSenderInfo) {
        HomeAccountConfig cfg = new HomeAccountConfig();

        WebserviceAccount webserviceAccount = spaConfig.getWebserviceAccount();

        // The SPA demo flag picks DEMO; a false flag picks RUN.
        cfg.setRunMode(webserviceAccount.getDemoMode() ? ERunMode.DEMO : ERunMode.RUN);
        cfg.setUsername(webserviceAccount.getUsername());
        // A null or empty password is never copied, so a blank SPA field leaves the new config's
        // password as the config has it by default rather than setting it to an empty string.
        if (!Strings.isNullOrEmpty(webserviceAccount.getPassword())) {
            cfg.setPassword(webserviceAccount.getPassword());
        }

        // The defaults are used only when all three sender fields are null. If any one is given,
        // all three come from the account. For example, with just an email address, the sender ID
        // and EDI mailbox number end up null. The reporting ID always comes from the account in
        // both branches.
        if ((webserviceAccount.getEmailAddress() == null) && (webserviceAccount.getSenderId() == null)
                && (webserviceAccount.getEdiMailboxNumber() == null)) {
            // SPA uses the default sender info
            cfg.setSender(createSenderConfig(defaultSenderInfo.getEdiMailboxNumber(), defaultSenderInfo
                    .getEmailAddress(), defaultSenderInfo.getSenderId(), webserviceAccount.getReportingId()));
        } else {
            // Otherwise the account's own sender values are used
            cfg.setSender(createSenderConfig(webserviceAccount.getEdiMailboxNumber(), webserviceAccount
                    .getEmailAddress(), webserviceAccount.getSenderId(), webserviceAccount.getReportingId()));
        }

        cfg.setAccountType(EAccountType.WEBSERVICE);
        return cfg;
    }

    private static HomeAccountConfig toMailAccount(HomeAccount spaConfig) {
        HomeAccountConfig cfg = new HomeAccountConfig();

        EmailAccount emailAccount = spaConfig.getEmailAccount();

        cfg.setUsername(emailAccount.getUsername());
        // Same rule as the webservice path: an empty or null password is not written.
        if (!Strings.isNullOrEmpty(emailAccount.getPassword())) {
            cfg.setPassword(emailAccount.getPassword());
        }
        // Mail accounts pass no reporting ID, so the sender config's reporting ID is left unset.
        cfg.setSender(createSenderConfig(emailAccount.getEdiMailboxNumber(), emailAccount.getEmailAddress(),
                emailAccount.getSenderId(), null));

        // The SPA server objects are dereferenced directly, so a missing POP3 or SMTP server
        // throws NullPointerException.
        cfg.setPop3Server(fromSpaServerAddress(emailAccount.getPop3Server()));
        cfg.setSmtpServer(fromSpaServerAddress(emailAccount.getSmtpServer()));

        cfg.setAccountType(EAccountType.MAIL);
        return cfg;
    }

    private static SenderConfig createSenderConfig(String ediMailboxNr, String emailAddress, String senderId,
            Integer reportingId) {
        SenderConfig senderConfig = new SenderConfig();
        // we always allow forwards
        senderConfig.setAllowForwardErinot(true);
        senderConfig.setAllowForwardPaxlst(true);
        senderConfig.setEdiMailboxNumber(ediMailboxNr);
        senderConfig.setEmailAddress(emailAddress);
        senderConfig.setSenderId(senderId);
        // A null reporting ID skips the setter, which keeps whatever default SenderConfig has
        // instead of passing null to it.
        if (reportingId != null) {
            senderConfig.setReportingId(reportingId);
        }
        return senderConfig;
    }

    private static ServerAddress fromSpaServerAddress(nl.raldarel.bics2.api.model.ServerAddress spaAddress) {
        return new ServerAddress(spaAddress.getHost(), spaAddress.getPort(), spaAddress.getSecure());
    }

    private static HomeAccount toSpaMailAccount(HomeAccountConfig config) {
        // The email address is read from the config itself, not from its sender config, and the
        // demo flag comes from the config's run mode. The sender config must be present, or the
        // sender lookups throw NullPointerException.
        EmailAccount emailAccount = new EmailAccount()
                .username(config.getUsername())
                .password(config.getPassword())
                .emailAddress(config.getEmailAddress())
                .pop3Server(toSpaServerAddress(config.getPop3Server()))
                .smtpServer(toSpaServerAddress(config.getSmtpServer()))
                .senderId(config.getSenderConfig().getSenderId())
                .ediMailboxNumber(config.getSenderConfig().getEdiMailboxNumber())
                .demoMode(config.isDemoMode());
        return new HomeAccount().type(EHomeAccountType.EMAIL).emailAccount(emailAccount);
    }

    private static nl.raldarel.bics2.api.model.ServerAddress toSpaServerAddress(ServerAddress server) {
        return new nl.raldarel.bics2.api.model.ServerAddress()
                .host(server.getHost())
                .port(server.getPort())
                .secure(server.isSecure());
    }

    private static HomeAccount toSpaWebserviceAccount(HomeAccountConfig config) {
        // Unlike the mail mapping, this also copies the reporting ID back from the sender config,
        // mirroring what toWebserviceAccount stored there.
        WebserviceAccount webserviceAccount = new WebserviceAccount()
                .username(config.getUsername())
                .password(config.getPassword())
                .reportingId(config.getSenderConfig().getReportingId())
                .senderId(config.getSenderConfig().getSenderId())
                .ediMailboxNumber(config.getSenderConfig().getEdiMailboxNumber())
                .emailAddress(config.getEmailAddress())
                .demoMode(config.isDemoMode());
        return new HomeAccount().type(EHomeAccountType.WEBSERVICE).webserviceAccount(webserviceAccount);
    }
}
