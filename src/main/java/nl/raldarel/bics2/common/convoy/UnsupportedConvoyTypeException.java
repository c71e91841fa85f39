package nl.raldarel.bics2.common.convoy;

/**
 * A convoy type without vessel type configuration.
 */
public final class UnsupportedConvoyTypeException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnsupportedConvoyTypeException(String convoyTypeCode) {
        super("Unsupported convoy type: " + convoyTypeCode);
    }
}
