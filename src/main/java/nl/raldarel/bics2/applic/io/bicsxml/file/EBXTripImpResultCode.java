/*
 * Pairs each import result code with the text that getXmlValue gives for a result document.
 */
package nl.raldarel.bics2.applic.io.bicsxml.file;

/**
 * Result codes of an import result.
 */
public enum EBXTripImpResultCode {
    OK("OK"),
    FAIL("FAIL");

    private final String xmlValue;

    EBXTripImpResultCode(String xmlValue) {
        this.xmlValue = xmlValue;
    }

    public String getXmlValue() {
        return xmlValue;
    }
}
