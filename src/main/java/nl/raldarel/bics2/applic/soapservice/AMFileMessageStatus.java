package nl.raldarel.bics2.applic.soapservice;

/**
 * The status of a sent message with its internal error, translated.
 */
public final class AMFileMessageStatus {

    private EAMMessageStatus status;
    private String internalErrorMessage;

    public AMFileMessageStatus() {
    }

    public AMFileMessageStatus(EAMMessageStatus status, String internalErrorMessage) {
        this.status = status;
        this.internalErrorMessage = internalErrorMessage;
    }
}
