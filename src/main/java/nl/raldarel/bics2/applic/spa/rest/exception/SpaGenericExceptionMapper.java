/*
 * Turns a SpaGenericException thrown out of a JAX-RS resource into an HTTP response for the
 * client. The JAX-RS runtime finds the mapper through @Provider.
 */
package nl.raldarel.bics2.applic.spa.rest.exception;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import nl.raldarel.bics2.applic.spa.SpaGenericException;
import nl.technolution.core.Log;

import org.slf4j.Logger;

/**
 * Exception mapper for exceptions of type {@link SpaGenericException}.
 */
@Provider
public final class SpaGenericExceptionMapper implements ExceptionMapper<SpaGenericException> {

    private static final Logger LOG = Log.getLogger();
    
    @Override
    public Response toResponse(SpaGenericException exception) {
        LOG.info("Validation exception in SPA service", exception);
        // The status code comes from EHttpErrorMessages.GENERIC_ERROR, and the body is the
        // exception's own error message. The exception is logged at info level only.
        return Response.status(EHttpErrorMessages.GENERIC_ERROR)
                .entity(exception.getErrorMessage())
                .build();
    }
}
