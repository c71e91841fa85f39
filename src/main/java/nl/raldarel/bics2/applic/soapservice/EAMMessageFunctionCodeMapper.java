package nl.raldarel.bics2.applic.soapservice;

import nl.raldarel.bics2.applic.entity.message.EMessageNotificationType;

/**
 * Maps the SOAP message function code to the notification type of a message summary.
 */
public final class EAMMessageFunctionCodeMapper {

    private EAMMessageFunctionCodeMapper() {
        // static util class
    }

    /** No code gives no notification type; a resend sends the NEW message again. */
    public static EMessageNotificationType fromExternal(EAMMessageFunctionCode functionCode) {
        if (functionCode == null) {
            return null;
        }
        switch (functionCode) {
            case NEW:
            case RESEND:
                return EMessageNotificationType.NEW;
            case MODIFICATION:
                return EMessageNotificationType.MODIFICATION;
            case CANCEL:
                return EMessageNotificationType.CANCELLATION;
            case INTERRUPTION:
                return EMessageNotificationType.INTERRUPTION;
            case END_OF_VOYAGE:
                return EMessageNotificationType.END_OF_VOYAGE;
            case RESTART:
                return EMessageNotificationType.RESTART;
            default:
                return null;
        }
    }
}
