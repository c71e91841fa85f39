package nl.raldarel.bics2.common.access.comm;

import nl.raldarel.bics2.common.type.IErrorMessage;

/**
 * Errors of the communication layer.
 */
public enum ECLError implements IErrorMessage {
    ;

    private final String message;

    ECLError(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
