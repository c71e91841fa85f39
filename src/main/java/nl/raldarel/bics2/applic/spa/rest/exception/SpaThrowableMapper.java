package nl.raldarel.bics2.applic.spa.rest.exception;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import nl.raldarel.bics2.api.model.EErrorMessage;
import nl.technolution.core.Log;

import org.slf4j.Logger;

/**
 * Generic exception mapper, which should be a back-up exception mapper for {@link SpaAuthenticationException},
 * {@link SpaValidationException} and others. It will only be used to catch unexpected exceptions (like
 * {@link NullPointerException}).
 */
@Provider
public final class SpaThrowableMapper implements ExceptionMapper<Throwable> {

    private static final Logger LOG = Log.getLogger();

    @Override
    public Response toResponse(Throwable throwable) {
        // JAX-RS picks the mapper for the nearest superclass of the thrown type, so this one only
        // sees exceptions no more specific mapper covers.
        LOG.error("Unhandled exception in SPA service", throwable);
        // The client gets 500 with a fixed UNEXPECTED_ERROR payload. The original exception
        // appears only in the log.
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(EErrorMessage.UNEXPECTED_ERROR).build();
    }
}
