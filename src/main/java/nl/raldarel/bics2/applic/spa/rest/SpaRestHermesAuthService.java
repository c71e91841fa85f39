/*
 * Runs the registration handshake with Hermes in two browser steps. Start builds a registration
 * request naming this service's finish URL, Base64-encodes it, and returns an HTML page from a
 * classpath template carrying that data and the configured register URL. Finish decodes the
 * returned data and lets the message builder parse it. The key config facade then records
 * confirmation or denial for the organisation, and the browser is redirected to the configured SPA
 * return path. Both steps require an existing key configuration. A separate read reports a pending
 * manual-registration deadline and any renewal error.
 */
package nl.raldarel.bics2.applic.spa.rest;

import com.google.common.io.Resources;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.inject.Inject;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBException;

import nl.raldarel.bics2.api.HermesauthApiService;
import nl.raldarel.bics2.api.NotFoundException;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.applic.spa.file.convert.LanguageMapper;
import nl.raldarel.bics2.common.access.comm.AuthNotification;
import nl.raldarel.bics2.common.access.comm.GlobalMessageConfig;
import nl.raldarel.bics2.common.access.comm.ILocalAuthKeyConfigFacade;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.entity.hermesauth.LocalAuthKeyConfig;
import nl.raldarel.bics2.common.web.authorization.IRegistrationMessageBuilder;
import nl.raldarel.bics2.common.web.authorization.ResponseMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rest API endpoint to start or finish an initial authentication procedure with Hermes.
 */
public final class SpaRestHermesAuthService extends HermesauthApiService {

    private static final Logger LOG = LoggerFactory.getLogger(SpaRestHermesAuthService.class);
    private final ILocalAuthKeyConfigFacade authKeyConfigFacade;
    private final IConfigQueryService configQueryService;
    private final IRegistrationMessageBuilder messageBuilder;

    @Inject
    public SpaRestHermesAuthService(ILocalAuthKeyConfigFacade authKeyConfigFacade,
                                    IConfigQueryService configQueryService,
                                    IRegistrationMessageBuilder messageBuilder) {
        this.authKeyConfigFacade = authKeyConfigFacade;
        this.configQueryService = configQueryService;
        this.messageBuilder = messageBuilder;
    }

    @Override
    public Response finishRegistration(String encodedData, Context context) throws NotFoundException {
        var keyConfig = authKeyConfigFacade.getForOrganisation();
        // Without a key configuration the request is refused with 400 before the posted data is
        // decoded.
        if (keyConfig == null) {
            return Response.status(Response.Status.BAD_REQUEST).entity("No key configuration found.").build();
        }

        // Decoded with the platform default charset. Malformed Base64 throws
        // IllegalArgumentException, which this method does not catch.
        String data = new String(Base64.getDecoder().decode(encodedData));
        try {
            LOG.debug("Received response {}", data);
            ResponseMessage response = messageBuilder.parseResponse(data);
            // On success the registration is confirmed with the validity end date the facade
            // already holds; otherwise the parsed response, with its error text, is stored as the
            // denial.
            if (response.isSuccess()) {
                authKeyConfigFacade.confirmRegistrationForOrganisation(authKeyConfigFacade.getKeyValidUntil());
            } else {
                authKeyConfigFacade.denyRegistrationForOrganisation(response);
            }
        } catch (JAXBException e) {
            LOG.info("Invalid message response in data {}", data, e);
            var internalError = new ResponseMessage();
            internalError.setSuccess(false);
            internalError.setErrorEn("Received invalid message from Hermes");
            authKeyConfigFacade.denyRegistrationForOrganisation(internalError);
        }

        try {
            var requestUri = context.getUriInfo().getRequestUri();
            // Keeps the scheme, user info, host and port of the incoming request and uses the
            // configured return URL as the path, with no query or fragment. For example, with host
            // h, port 8443 and return path /spa/, the redirect targets host h, port 8443 at /spa/.
            URI newUri = new URI(requestUri.getScheme(),
                                 requestUri.getUserInfo(),
                                 requestUri.getHost(),
                                 requestUri.getPort(),
                                 configQueryService.getGlobalConfig(GlobalMessageConfig.class).getSpaReturnUrl(),
                                 null,
                                 null);
            // 303 See Other makes the browser follow up with a GET to the return path.
            return Response.seeOther(newUri).build();
        } catch (URISyntaxException e) {
            LOG.error("URI incorrectly configured", e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("URI incorrectly configured").build();
        }
    }

    @Override
    public Response getAuthnotification(ELanguage language, Context context) {
        var authNotification = authKeyConfigFacade.getAuthNotificationForOrganisation();
        // Both this check and the next answer 204 with no body: first when there is no
        // notification at all, then when it lacks a key config or a registration deadline.
        if (authNotification == null) {
            return Response.status(Response.Status.NO_CONTENT).build();
        }

        LocalAuthKeyConfig keyConfig = authNotification.getKeyConfig();
        if (keyConfig == null || keyConfig.getManualRegistrationBefore() == null) {
            return Response.status(Response.Status.NO_CONTENT).build();
        }

        var result = new nl.raldarel.bics2.api.model.AuthNotification();
        // The stored deadline is converted to an OffsetDateTime for the API model, and the renewal
        // error is chosen in the requested language through the mapped language enum.
        result.setManualRegistrationBefore(keyConfig.getManualRegistrationBefore().toOffsetDateTime());
        result.setRenewalErrorMessage(keyConfig.getRenewalErrorMessage(LanguageMapper.toEntity(language)));
        // The message key comes from a static method on AuthNotification, not from the fetched
        // notification instance.
        result.setMessageKey(AuthNotification.getMessageKey());
        return Response.ok(result).build();
    }

    @Override
    public Response startRegistration(Context context) {
        var keyConfig = authKeyConfigFacade.getForOrganisation();
        if (keyConfig == null) {
            return Response.status(Response.Status.BAD_REQUEST).entity("No key configuration found.").build();
        }

        // The register URL from the global config becomes the redirect target filled into the page
        // template.
        String registerUrl = configQueryService.getGlobalConfig(GlobalMessageConfig.class).getRegisterUrl();
        try {
            // The finish URL is derived from the incoming request by text replacement, so host,
            // port and query stay the same. For example, a path ending in start-registration
            // becomes finish-registration. Every occurrence of the text in the URI is replaced.
            var finishRegistrationUrl = URI.create(context.getUriInfo().getRequestUri().toString().replace("start-registration",
                                                                                                           "finish-registration"));
            String message = messageBuilder.createRegistrationRequestMessage(finishRegistrationUrl);
            // The template's {DATA} and {REDIRECT_URL} placeholders are filled with the encoded
            // message and the register URL, and each occurrence of a placeholder is replaced.
            String htmlResult = getTemplate()
                    .replace("{DATA}", messageBuilder.encodeBase64(message))
                    .replace("{REDIRECT_URL}", registerUrl);
            return Response.ok(htmlResult, MediaType.TEXT_HTML).build();
        } catch (GeneralSecurityException | JAXBException e) {
            LOG.info("Troubles while creating registration message.", e);
            throw new WebApplicationException(e.getMessage());
        }
    }

    private String getTemplate() {
        // The template is read on every call from the classpath directory of this class's package.
        // Guava throws IllegalArgumentException if the resource is absent, and a read failure
        // becomes a WebApplicationException.
        URL url = Resources.getResource(getClass().getPackageName().replace('.', '/') + "/hermesAuthStartRegistrationTemplate.html");
        try {
            return Resources.toString(url, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new WebApplicationException(e.getMessage(), e);
        }
    }
}
