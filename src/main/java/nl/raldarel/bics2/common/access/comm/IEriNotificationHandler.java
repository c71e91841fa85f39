package nl.raldarel.bics2.common.access.comm;

/**
 * Told by the transport what became of a sent message; responseReceived answers false for an
 * unknown message.
 */
public interface IEriNotificationHandler {

    void messageSent(String messageId, boolean responseExpected);

    boolean responseReceived(EriResponse response);

    void messageFailed(String messageId, ECLError error, String errorMessage);
}
