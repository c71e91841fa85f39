/*
 * Turns a SpaValidationException thrown out of a JAX-RS resource into an HTTP response. The JAX-RS
 * runtime finds the mapper through @Provider.
 */
package nl.raldarel.bics2.applic.spa.rest.exception;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import nl.raldarel.bics2.applic.spa.SpaValidationException;
import nl.technolution.core.Log;

import org.slf4j.Logger;

/**
 * Exception mapper for exceptions of type {@link SpaValidationException}.
 */
@Provider
public final class SpaValidationExceptionMapper implements ExceptionMapper<SpaValidationException> {

    private static final Logger LOG = Log.getLogger();
    
    @Override
    public Response toResponse(SpaValidationException exception) {
        LOG.info("Validation exception in SPA service", exception);
        // The status code comes from EHttpErrorMessages.VALIDATION_ERROR, and the body carries the
        // exception's error message so the client can show the specific problem. The exception is
        // logged at info level, not error.
        return Response.status(EHttpErrorMessages.VALIDATION_ERROR)
                .entity(exception.getErrorMessage())
                .build();
    }
}
