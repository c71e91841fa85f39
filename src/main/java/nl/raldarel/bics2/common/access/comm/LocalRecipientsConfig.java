/*
 * Keeps, per message type, the extra recipient entries as a local config that the program stores
 * itself; setRecipients replaces a type's whole list and findRecipients reads it back.
 */
package nl.raldarel.bics2.common.access.comm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.raldarel.bics2.common.access.config.type.ILocalConfig;
import nl.raldarel.bics2.common.entity.message.EMessageType;

/**
 * The additional recipients per message type.
 */
public final class LocalRecipientsConfig implements ILocalConfig {

    private Map<EMessageType, List<LocalRecipientsConfigEntry>> recipients = new HashMap<>();

    public List<LocalRecipientsConfigEntry> findRecipients(EMessageType messageType) {
        // A type never set gives an immutable empty list.
        return recipients.getOrDefault(messageType, List.of());
    }

    public void setRecipients(EMessageType messageType, List<LocalRecipientsConfigEntry> entries) {
        recipients.put(messageType, entries);
    }
}
