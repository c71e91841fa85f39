/*
 * Turns ERI error callbacks into event log entries: each method formats the sender and either the
 * subject or the message id into the text, attaches a matching error code and stores the entry
 * through the injected facade.
 */
package nl.raldarel.bics2.applic.reporting;

import javax.inject.Inject;

import nl.raldarel.bics2.applic.persistence.access.IEventLogFacade;
import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.access.comm.IEriMessageEventListener;
import nl.raldarel.bics2.common.entity.EventLog;

/**
 * Handles errors received from ERI by writing them to the event log.
 */
public final class EriMessageEventHandler implements IEriMessageEventListener {

    /**
     * Filled by field injection. The handler can only store entries once the injector has set this
     * field.
     */
    @Inject
    private IEventLogFacade eventLog;

    @Override
    public void invalidResponseReceived(String sender, String subject) {
        EventLog entry = new EventLog(String.format("Invalid response received from '%s', subject '%s'", sender, subject));
        entry.setInternalErrorMessage(EAMError.INVALID_RESPONSE_RECEIVED);
        eventLog.addEventLog(entry);
    }

    @Override
    public void responseReceivedForUnknownMessage(String messageId, String sender) {
        EventLog entry = new EventLog(String.format("Response received from '%s' for unknown message '%s'", sender, messageId));
        entry.setInternalErrorMessage(EAMError.RESPONSE_RECEIVED_FOR_UNKNOWN_MESSAGE);
        eventLog.addEventLog(entry);
    }
}
