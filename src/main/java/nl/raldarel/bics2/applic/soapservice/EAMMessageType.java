package nl.raldarel.bics2.applic.soapservice;

/**
 * The message type of a reporting unit; the names are those of the entity message type.
 */
public enum EAMMessageType {
    ERINOT,
    PAXLST
}
