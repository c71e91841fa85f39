package nl.raldarel.bics2.applic.soapservice;

import nl.raldarel.bics2.common.entity.message.EMessageType;

/**
 * Maps the SOAP message type to the message type of the entities; both enums have the same names.
 */
public final class EAMMessageTypeMapper {

    private EAMMessageTypeMapper() {
        // static util class
    }

    public static EMessageType fromExternal(EAMMessageType messageType) {
        if (messageType == null) {
            return null;
        }
        return EMessageType.valueOf(messageType.name());
    }
}
