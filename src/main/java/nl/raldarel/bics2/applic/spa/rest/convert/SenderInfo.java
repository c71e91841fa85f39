package nl.raldarel.bics2.applic.spa.rest.convert;

/**
 * Sender fields of a home account: email address, EDI mailbox number and sender id.
 */
public final class SenderInfo {

    private final String emailAddress;
    private final String ediMailboxNumber;
    private final String senderId;

    public SenderInfo(String emailAddress, String ediMailboxNumber, String senderId) {
        this.emailAddress = emailAddress;
        this.ediMailboxNumber = ediMailboxNumber;
        this.senderId = senderId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getEdiMailboxNumber() {
        return ediMailboxNumber;
    }

    public String getSenderId() {
        return senderId;
    }
}
