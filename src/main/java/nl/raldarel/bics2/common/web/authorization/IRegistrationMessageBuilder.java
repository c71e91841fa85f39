package nl.raldarel.bics2.common.web.authorization;

import java.net.URI;
import java.security.GeneralSecurityException;

import javax.xml.bind.JAXBException;

/**
 * Builds the signed key registration request for the messaging server and reads its answer.
 */
public interface IRegistrationMessageBuilder {

    /**
     * @param finishRegistrationUrl where the registration page sends its answer
     */
    String createRegistrationRequestMessage(URI finishRegistrationUrl) throws GeneralSecurityException, JAXBException;

    String encodeBase64(String message);

    ResponseMessage parseResponse(String data) throws JAXBException;
}
