package nl.raldarel.bics2.applic.io.bicsxml.file;

/**
 * Error codes of a FAIL result.
 */
public enum EBXErrorCode {
    /** The document holds a value that is unknown or not allowed. */
    INVALID("INVALID"),
    /** The file can't be stored or reported as the document asks. */
    REPORTING("REPORTING");

    private final String xmlValue;

    EBXErrorCode(String xmlValue) {
        this.xmlValue = xmlValue;
    }

    public String getXmlValue() {
        return xmlValue;
    }
}
