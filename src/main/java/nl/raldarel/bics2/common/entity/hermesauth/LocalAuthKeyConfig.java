package nl.raldarel.bics2.common.entity.hermesauth;

import java.time.ZonedDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.BaseEntity;
import nl.raldarel.bics2.common.entity.ELanguage;

/**
 * The organisation's key pair (encoded) for the messaging server, with its registration state: how long the key is
 * valid, before when it must be registered by hand, why its renewal failed and when the user last dismissed the
 * reminder.
 */
@Entity
@Table(name = "local_auth_key_config")
public final class LocalAuthKeyConfig extends BaseEntity {

    @Lob
    @Column(nullable = false)
    private byte[] privateKey;

    @Lob
    @Column(nullable = false)
    private byte[] publicKey;

    @Column
    private ZonedDateTime validUntil;

    @Column
    private ZonedDateTime manualRegistrationBefore;

    @Column(length = 1000)
    private String renewalErrorNl;

    @Column(length = 1000)
    private String renewalErrorEn;

    @Column
    private ZonedDateTime lastDismissed;

    private LocalAuthKeyConfig() {
    }

    public LocalAuthKeyConfig(byte[] privateKey, byte[] publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public ZonedDateTime getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(ZonedDateTime validUntil) {
        this.validUntil = validUntil;
    }

    public ZonedDateTime getManualRegistrationBefore() {
        return manualRegistrationBefore;
    }

    public void setManualRegistrationBefore(ZonedDateTime manualRegistrationBefore) {
        this.manualRegistrationBefore = manualRegistrationBefore;
    }

    /**
     * Why the renewal failed, in Dutch for NL and in English for the other languages.
     */
    public String getRenewalErrorMessage(ELanguage language) {
        return language == ELanguage.NL ? renewalErrorNl : renewalErrorEn;
    }

    public void setRenewalErrorMessages(String renewalErrorNl, String renewalErrorEn) {
        this.renewalErrorNl = renewalErrorNl;
        this.renewalErrorEn = renewalErrorEn;
    }

    public ZonedDateTime getLastDismissed() {
        return lastDismissed;
    }

    public void setLastDismissed(ZonedDateTime lastDismissed) {
        this.lastDismissed = lastDismissed;
    }
}
