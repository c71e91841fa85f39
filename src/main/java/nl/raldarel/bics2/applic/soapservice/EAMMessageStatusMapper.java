package nl.raldarel.bics2.applic.soapservice;

import nl.raldarel.bics2.applic.entity.message.EMessageStatus;

/**
 * Maps the status of a message summary to the SOAP message status; both enums have the same names.
 */
public final class EAMMessageStatusMapper {

    private EAMMessageStatusMapper() {
        // static util class
    }

    public static EAMMessageStatus fromInternal(EMessageStatus status) {
        return EAMMessageStatus.valueOf(status.name());
    }
}
