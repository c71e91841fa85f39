package nl.raldarel.bics2.applic.spa;

import nl.raldarel.bics2.api.model.EErrorMessage;

/**
 * A SPA request failed; the client gets the error message as body.
 */
public final class SpaGenericException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final EErrorMessage errorMessage;

    public SpaGenericException(EErrorMessage errorMessage) {
        super(errorMessage.toString());
        this.errorMessage = errorMessage;
    }

    public EErrorMessage getErrorMessage() {
        return errorMessage;
    }
}
