/*
 * Holds the identity under which the home account sends, set field by field through the setters:
 * sender id, EDI mailbox number, email address, reporting id and two flags on forwarding ERINOT
 * and PAXLST messages.
 */
package nl.raldarel.bics2.common.access.comm;

/**
 * The sender of the home account's messages.
 */
public final class SenderConfig {

    private String senderId;
    private String ediMailboxNumber;
    private String emailAddress;
    /**
     * Zero until set, since a primitive int has no empty state.
     */
    private int reportingId;
    /**
     * False until set, as is the PAXLST flag.
     */
    private boolean allowForwardErinot;
    private boolean allowForwardPaxlst;

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getEdiMailboxNumber() {
        return ediMailboxNumber;
    }

    public void setEdiMailboxNumber(String ediMailboxNumber) {
        this.ediMailboxNumber = ediMailboxNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public int getReportingId() {
        return reportingId;
    }

    public void setReportingId(int reportingId) {
        this.reportingId = reportingId;
    }

    public void setAllowForwardErinot(boolean allowForwardErinot) {
        this.allowForwardErinot = allowForwardErinot;
    }

    public void setAllowForwardPaxlst(boolean allowForwardPaxlst) {
        this.allowForwardPaxlst = allowForwardPaxlst;
    }
}
