package nl.raldarel.bics2.common.entity.refdata;

import java.util.EnumSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.raldarel.bics2.common.persistence.EnumSetConverter;

/**
 * An authority that receives messages, known by its provider id as domain key, with the message types it takes.
 */
@Entity
@Table(name = "provider")
public final class Provider extends ReferenceEntity {

    @Column
    @Convert(converter = MessageTypesConverter.class)
    private Set<EMessageType> messageTypes = EnumSet.noneOf(EMessageType.class);

    private Provider() {
    }

    /**
     * The provider's own name, the same in every language.
     */
    public String getName() {
        return getName(ELanguage.EN);
    }

    public boolean supportsMessageType(EMessageType messageType) {
        return messageTypes.contains(messageType);
    }

    /**
     * Stores the message types of a provider in one column.
     */
    public static final class MessageTypesConverter extends EnumSetConverter<EMessageType> {
        public MessageTypesConverter() {
            super(EMessageType.class);
        }
    }
}
