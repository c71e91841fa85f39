package nl.raldarel.bics2.common.entity.message;

/**
 * The message that a reporting unit is reported with: ERINOT for a cargo voyage, PAXLST for its persons.
 */
public enum EMessageType {
    ERINOT,
    PAXLST
}
