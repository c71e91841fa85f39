/*
 * Lists the errors of the communication layer. None of the messages has a placeholder, so they are
 * thrown with no arguments, as send does for NO_HOME_ACCOUNT.
 */
package nl.raldarel.bics2.common.access.comm;

import nl.raldarel.bics2.common.type.IErrorMessage;

/**
 * Errors of the communication layer.
 */
public enum ECLError implements IErrorMessage {
    NO_HOME_ACCOUNT("No home account has been set up"),
    CONNECTION_FAILED("The message could not be delivered"),
    AUTHENTICATION_FAILED("The messaging server refused the home account's user name or password");

    private final String message;

    ECLError(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
