package nl.raldarel.bics2.applic.soapservice;

/**
 * The reason a caller gives for cancelling a voyage.
 */
public final class AMCancellationInfo {

    /** Longest cancel text that an ERINOT can carry. */
    static final int MAX_CANCEL_TEXT_LENGTH = 70;

    private String cancelText;

    public boolean invalidCancelText() {
        return cancelText != null && cancelText.length() > MAX_CANCEL_TEXT_LENGTH;
    }
}
