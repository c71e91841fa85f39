package nl.raldarel.bics2.applic.spa;

import nl.raldarel.bics2.api.model.EErrorMessage;
import nl.raldarel.bics2.applic.spa.file.convert.ErrorMessageMapper;
import nl.raldarel.bics2.common.type.IErrorMessage;

/**
 * The data of a SPA request is invalid; the client gets the error message as body.
 */
public final class SpaValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final EErrorMessage errorMessage;

    public SpaValidationException(String message, IErrorMessage error) {
        super(message);
        this.errorMessage = ErrorMessageMapper.toSpa(error);
    }

    public EErrorMessage getErrorMessage() {
        return errorMessage;
    }
}
