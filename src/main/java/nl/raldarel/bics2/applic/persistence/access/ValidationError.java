package nl.raldarel.bics2.applic.persistence.access;

/**
 * Why a file's message is not valid: the error's text and number.
 */
public final class ValidationError {

    private final String message;
    private final int number;

    public ValidationError(String message, int number) {
        this.message = message;
        this.number = number;
    }

    public String getMessage() {
        return message;
    }

    public int getNumber() {
        return number;
    }
}
