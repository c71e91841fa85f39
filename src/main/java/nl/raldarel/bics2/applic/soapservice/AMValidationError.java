package nl.raldarel.bics2.applic.soapservice;

/**
 * A reason why a file's message is not valid.
 */
public final class AMValidationError {

    private String message;
    private int number;

    public AMValidationError() {
    }

    public AMValidationError(String message, int number) {
        this.message = message;
        this.number = number;
    }
}
