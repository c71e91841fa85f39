package nl.raldarel.bics2.common.access.comm;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.time.ZonedDateTime;

import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.entity.hermesauth.LocalAuthKeyConfig;
import nl.raldarel.bics2.common.web.authorization.ResponseMessage;
import nl.technolution.hibernate.IDataTx;

/**
 * The organisation's key pair for the messaging server. A home account that really reports through the
 * messaging server gets a new key pair when it has none, valid for a year and to be registered by hand
 * within 30 days; a refused registration is due again before the key expires. A dismissed registration
 * reminder comes back after a day.
 */
public final class LocalAuthKeyConfigFacade implements ILocalAuthKeyConfigFacade {

    private static final Duration KEY_VALIDITY = Duration.ofDays(365);
    private static final Duration REGISTRATION_PERIOD = Duration.ofDays(30);
    private static final Duration DISMISS_PERIOD = Duration.ofDays(1);

    private final IDataTx dataTx;
    private final IConfigQueryService configService;

    public LocalAuthKeyConfigFacade(IDataTx dataTx, IConfigQueryService configService) {
        this.dataTx = dataTx;
        this.configService = configService;
    }

    @Override
    public LocalAuthKeyConfig getForOrganisation() {
        LocalAuthKeyConfig keyConfig = find();
        HomeAccountConfig account = configService.getLocalConfig(HomeAccountConfig.class);
        if (keyConfig == null && account.getUsername() != null && account.getAccountType() == EAccountType.WEBSERVICE
                && !account.isDemoMode()) {
            keyConfig = createKeyConfig();
        }
        return keyConfig;
    }

    private LocalAuthKeyConfig find() {
        return dataTx.getHibernateSession().createQuery("from LocalAuthKeyConfig", LocalAuthKeyConfig.class)
                .setMaxResults(1).uniqueResult();
    }

    private LocalAuthKeyConfig createKeyConfig() {
        KeyPair keyPair;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        LocalAuthKeyConfig keyConfig = new LocalAuthKeyConfig(keyPair.getPrivate().getEncoded(), keyPair.getPublic().getEncoded());
        ZonedDateTime now = ZonedDateTime.now();
        keyConfig.setValidUntil(now.plus(KEY_VALIDITY));
        keyConfig.setManualRegistrationBefore(now.plus(REGISTRATION_PERIOD));
        dataTx.getHibernateSession().save(keyConfig);
        return keyConfig;
    }

    @Override
    public ZonedDateTime getKeyValidUntil() {
        return find().getValidUntil();
    }

    @Override
    public void confirmRegistrationForOrganisation(ZonedDateTime validUntil) {
        LocalAuthKeyConfig keyConfig = find();
        keyConfig.setValidUntil(validUntil);
        keyConfig.setManualRegistrationBefore(null);
        keyConfig.setRenewalErrorMessages(null, null);
    }

    @Override
    public void denyRegistrationForOrganisation(ResponseMessage response) {
        LocalAuthKeyConfig keyConfig = find();
        String errorNl = response.getErrorNl();
        keyConfig.setRenewalErrorMessages(errorNl != null ? errorNl : response.getErrorEn(), response.getErrorEn());
        // A key that is not registered must be registered by hand before it expires.
        if (keyConfig.getManualRegistrationBefore() == null) {
            keyConfig.setManualRegistrationBefore(keyConfig.getValidUntil());
        }
    }

    @Override
    public AuthNotification getAuthNotificationForOrganisation() {
        LocalAuthKeyConfig keyConfig = getForOrganisation();
        if (keyConfig == null || keyConfig.getManualRegistrationBefore() == null) {
            return null;
        }
        return new AuthNotification(keyConfig, configService.getGlobalConfig(GlobalMessageConfig.class).getRegisterUrl());
    }

    @Override
    public boolean isAuthNotificationDismissed(ZonedDateTime lastDismissed) {
        return lastDismissed != null && lastDismissed.plus(DISMISS_PERIOD).isAfter(ZonedDateTime.now());
    }

    @Override
    public void dismissAuthNotificationForOrganisation() {
        LocalAuthKeyConfig keyConfig = find();
        ZonedDateTime now = ZonedDateTime.now();
        // Past the registration deadline the reminder can no longer be dismissed.
        if (keyConfig != null && keyConfig.getManualRegistrationBefore() != null
            && now.isBefore(keyConfig.getManualRegistrationBefore())) {
            keyConfig.setLastDismissed(now);
        }
    }
}
