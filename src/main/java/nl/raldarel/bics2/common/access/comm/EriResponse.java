package nl.raldarel.bics2.common.access.comm;

/**
 * The answer of the messaging server to the sent message with the previous message id.
 */
public final class EriResponse {

    private final String messageId;
    private final String previousMessageId;
    private final boolean accepted;
    private final String errorCode;
    private final String errorText;

    public EriResponse(String messageId, String previousMessageId, boolean accepted, String errorCode, String errorText) {
        this.messageId = messageId;
        this.previousMessageId = previousMessageId;
        this.accepted = accepted;
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPreviousMessageId() {
        return previousMessageId;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }
}
