package nl.raldarel.bics2.applic.persistence.access;

import nl.raldarel.bics2.applic.entity.message.EAMMessageSource;
import nl.raldarel.bics2.applic.entity.message.EMessageNotificationType;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.soapservice.AMAdditionalMessageInfo;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.message.EMessageType;

/**
 * Applic manager specific access layer for the messages of a file.
 */
public interface IAMFileMessageFacade {

    /**
     * Creates the message summary of the file's reporting unit of the given type, for the scheduler to send.
     * Returns the reference under which the caller asks for the message's status.
     */
    String sendMessages(int fileId, EMessageType messageType, EAMMessageSource messageSource, String file,
        EMessageNotificationType notificationType, AMAdditionalMessageInfo additionalMessageInfo)
        throws ValidationException;

    /** The first reason why the file's message of the given type can't be sent, or null when it is valid. */
    ValidationError validateMessage(int fileId, EMessageType messageType);

    MessageSummary getMessageSummary(String messageId);
}
