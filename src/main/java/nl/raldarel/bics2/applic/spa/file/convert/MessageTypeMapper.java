package nl.raldarel.bics2.applic.spa.file.convert;

import nl.raldarel.bics2.api.model.EMessageType;

/**
 * Maps the SPA message type to the message type of the entities; both enums have the same names.
 */
public final class MessageTypeMapper {

    private MessageTypeMapper() {
        // static util class
    }

    public static nl.raldarel.bics2.common.entity.message.EMessageType toEntity(EMessageType messageType) {
        return nl.raldarel.bics2.common.entity.message.EMessageType.valueOf(messageType.name());
    }
}
