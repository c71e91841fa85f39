package nl.raldarel.bics2.common.entity;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import nl.raldarel.bics2.common.type.IErrorMessage;

/**
 * Stores an error message, an enum constant, by its enum class and name.
 */
@Embeddable
public class DBErrorMessage {

    @Column
    private String errorMessageClass;

    @Column
    private String errorMessageName;

    protected DBErrorMessage() {
    }

    public DBErrorMessage(IErrorMessage errorMessage) {
        if (errorMessage != null) {
            this.errorMessageClass = ((Enum<?>) errorMessage).getDeclaringClass().getName();
            this.errorMessageName = errorMessage.name();
        }
    }

    /**
     * The stored constant, null when none is stored or its enum no longer has it.
     */
    public IErrorMessage getErrorMessage() {
        if (errorMessageClass == null) {
            return null;
        }
        try {
            for (Object constant : Class.forName(errorMessageClass).getEnumConstants()) {
                if (((IErrorMessage) constant).name().equals(errorMessageName)) {
                    return (IErrorMessage) constant;
                }
            }
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
