package nl.raldarel.bics2.common.entity.personal;

/**
 * The roles that a person or organisation of an address takes in a voyage.
 */
public enum EAddressFunction {
    CAPTAIN,
    CREW,
    PASSENGER,
    STOWAWAY,
    MESSAGE_SENDER,
    MESSAGE_RECIPIENT,
    AGENT,
    CARGO_SENDER,
    CARGO_RECIPIENT,
    VESSEL_OWNER
}
