package nl.raldarel.bics2.common.access.comm;

/**
 * Told about answers that can not be handled.
 */
public interface IEriMessageEventListener {

    void invalidResponseReceived(String sender, String subject);

    void responseReceivedForUnknownMessage(String messageId, String sender);
}
