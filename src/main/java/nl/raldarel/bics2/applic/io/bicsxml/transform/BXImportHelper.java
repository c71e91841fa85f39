package nl.raldarel.bics2.applic.io.bicsxml.transform;

import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlException;
import nl.raldarel.bics2.applic.io.bicsxml.file.EBXErrorCode;

/**
 * Checks while importing BICS XML; a failed check is an INVALID document.
 */
public final class BXImportHelper {

    private BXImportHelper() {
    }

    /**
     * The value when present, otherwise fails with the message and the key that was looked up,
     * e.g. "unknown country: XX".
     */
    public static <T> T checkPresent(T value, String message, Object key) throws BicsXmlException {
        if (value == null) {
            throw new BicsXmlException(EBXErrorCode.INVALID, message + ": " + key);
        }
        return value;
    }

    public static void checkCondition(boolean condition, String message) throws BicsXmlException {
        if (!condition) {
            throw new BicsXmlException(EBXErrorCode.INVALID, message);
        }
    }
}
