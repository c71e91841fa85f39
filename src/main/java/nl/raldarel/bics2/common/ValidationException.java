package nl.raldarel.bics2.common;

import nl.raldarel.bics2.common.type.IErrorMessage;

/**
 * Data that can not be stored or reported; the message is the error's message filled with the
 * arguments.
 */
public final class ValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final IErrorMessage error;

    public ValidationException(IErrorMessage error, Object... args) {
        super(String.format(error.getMessage(), args));
        this.error = error;
    }

    public IErrorMessage getError() {
        return error;
    }
}
