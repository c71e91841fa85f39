package nl.raldarel.bics2.applic.spa.file.convert;

import nl.raldarel.bics2.api.model.EMessageNotificationType;

/**
 * Maps the SPA message notification type to the one of the message entities; both enums have the
 * same names.
 */
public final class MessageNotificationTypeMapper {

    private MessageNotificationTypeMapper() {
        // static util class
    }

    public static nl.raldarel.bics2.applic.entity.message.EMessageNotificationType toEntity(
            EMessageNotificationType notificationType) {
        return nl.raldarel.bics2.applic.entity.message.EMessageNotificationType.valueOf(notificationType.name());
    }
}
