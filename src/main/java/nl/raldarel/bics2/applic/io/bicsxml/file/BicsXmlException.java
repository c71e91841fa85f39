package nl.raldarel.bics2.applic.io.bicsxml.file;

/**
 * A BICS XML document that can't be turned into a file, or a file into a document; its error code
 * goes into the FAIL result.
 */
public final class BicsXmlException extends Exception {
    private static final long serialVersionUID = 1L;

    private final EBXErrorCode errorCode;

    public BicsXmlException(EBXErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public BicsXmlException(EBXErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public EBXErrorCode getErrorCode() {
        return errorCode;
    }
}
