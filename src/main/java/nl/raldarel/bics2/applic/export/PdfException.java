package nl.raldarel.bics2.applic.export;

/**
 * Thrown when a PDF document can't be generated.
 */
public final class PdfException extends Exception {

    private static final long serialVersionUID = 1L;

    public PdfException(String message, Throwable cause) {
        super(message, cause);
    }
}
