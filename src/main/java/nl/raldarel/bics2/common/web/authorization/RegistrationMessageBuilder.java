/*
 * Produces the key registration request for the messaging server and reads its answer.
 * createRegistrationRequestMessage takes the organisation's key pair from the key config facade
 * and the account name from the home account config, signs account, public key and return URL with
 * the private key, and marshals the request to XML. encodeBase64 gives the Base64 of a text's
 * UTF-8 bytes, and parseResponse unmarshals answer XML into a ResponseMessage.
 */
package nl.raldarel.bics2.common.web.authorization;

import com.google.common.base.Strings;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import nl.raldarel.bics2.common.access.comm.HomeAccountConfig;
import nl.raldarel.bics2.common.access.comm.ILocalAuthKeyConfigFacade;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.entity.hermesauth.LocalAuthKeyConfig;

/**
 * Builds the {@link RegistrationRequest} of the organisation's key as XML and reads the
 * {@link ResponseMessage} of the registration page.
 */
public final class RegistrationMessageBuilder implements IRegistrationMessageBuilder {

    private final ILocalAuthKeyConfigFacade keyConfigFacade;
    private final IConfigQueryService configService;

    @Inject
    public RegistrationMessageBuilder(ILocalAuthKeyConfigFacade keyConfigFacade, IConfigQueryService configService) {
        this.keyConfigFacade = keyConfigFacade;
        this.configService = configService;
    }

    @Override
    public String createRegistrationRequestMessage(URI finishRegistrationUrl) throws GeneralSecurityException, JAXBException {
        LocalAuthKeyConfig keyConfig = keyConfigFacade.getForOrganisation();
        RegistrationRequest request = new RegistrationRequest();
        request.account = configService.getLocalConfig(HomeAccountConfig.class).getUsername();
        request.publicKey = keyConfig.getPublicKey();
        request.returnUrl = finishRegistrationUrl.toString();

        Signature signature = Signature.getInstance("SHA256withRSA");
        // The stored private key must be PKCS#8 bytes; an unreadable key reaches the caller as a
        // GeneralSecurityException.
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyConfig.getPrivateKey())));
        // The fields go in the order account, public key, return URL, and a verifier must feed
        // them the same way. A null account is signed as the empty string, while the XML then has
        // no account element.
        signature.update(Strings.nullToEmpty(request.account).getBytes(StandardCharsets.UTF_8));
        signature.update(request.publicKey);
        signature.update(request.returnUrl.getBytes(StandardCharsets.UTF_8));
        request.signature = signature.sign();

        StringWriter writer = new StringWriter();
        // A new JAXB context is created on every call, so each request pays its setup cost.
        JAXBContext.newInstance(RegistrationRequest.class).createMarshaller().marshal(request, writer);
        return writer.toString();
    }

    @Override
    public String encodeBase64(String message) {
        return Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public ResponseMessage parseResponse(String data) throws JAXBException {
        // Malformed XML or a root element that ResponseMessage does not map ends in a
        // JAXBException.
        return (ResponseMessage) JAXBContext.newInstance(ResponseMessage.class).createUnmarshaller().unmarshal(new StringReader(data));
    }
}
