/*
 * Supplies two JAX-RS status types with their own reason phrases: 422 for validation errors and
 * 500 for other errors.
 */
package nl.raldarel.bics2.applic.spa.rest.exception;

import javax.ws.rs.core.Response;

/**
 * HTTP statuses with which the SPA exception mappers answer.
 */
public enum EHttpErrorMessages implements Response.StatusType {
    VALIDATION_ERROR(422, "Validation Error"),
    GENERIC_ERROR(500, "Generic Error");

    private final int statusCode;
    private final String reasonPhrase;

    EHttpErrorMessages(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Response.Status.Family getFamily() {
        // The family is derived from the code, so 422 falls in CLIENT_ERROR and 500 in
        // SERVER_ERROR.
        return Response.Status.Family.familyOf(statusCode);
    }

    @Override
    public String getReasonPhrase() {
        return reasonPhrase;
    }
}
