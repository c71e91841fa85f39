/*
 * Turns a SpaAuthenticationException thrown out of a JAX-RS resource into an HTTP 403 Forbidden
 * response with no body. The exception and its stack trace are logged at error level first.
 * @Provider lets the JAX-RS runtime find the mapper.
 */
package nl.raldarel.bics2.applic.spa.rest.exception;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import nl.raldarel.bics2.applic.spa.SpaAuthenticationException;
import nl.technolution.core.Log;

import org.slf4j.Logger;

/**
 * Exception mapper for {@link SpaAuthenticationException authentication exceptions}.
 */
@Provider
public final class SpaAuthenticationExceptionMapper implements ExceptionMapper<SpaAuthenticationException> {

    private static final Logger LOG = Log.getLogger();

    @Override
    public Response toResponse(SpaAuthenticationException exception) {
        LOG.error("Authentication error in SPA service", exception);
        return Response.status(Response.Status.FORBIDDEN).build();
    }
}
