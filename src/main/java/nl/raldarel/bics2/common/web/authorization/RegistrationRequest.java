package nl.raldarel.bics2.common.web.authorization;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The key registration request: the messaging server account, the organisation's public key (X.509
 * encoded), where the answer goes, and the signature of these three (in that order, texts UTF-8) made
 * with the organisation's private key (SHA256withRSA).
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
final class RegistrationRequest {

    String account;
    byte[] publicKey;
    String returnUrl;
    byte[] signature;
}
