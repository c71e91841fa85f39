package nl.raldarel.bics2.applic.spa.rest;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.UriInfo;

/**
 * The request that a generated REST resource hands to its Spa service.
 */
public final class Context {

    private final UriInfo uriInfo;
    private final HttpServletResponse servletResponse;

    public Context(UriInfo uriInfo, HttpServletResponse servletResponse) {
        this.uriInfo = uriInfo;
        this.servletResponse = servletResponse;
    }

    public UriInfo getUriInfo() {
        return uriInfo;
    }

    public HttpServletResponse getServletResponse() {
        return servletResponse;
    }
}
