package nl.raldarel.bics2.applic.soapservice;

/**
 * The status of a message as the SOAP service reports it.
 */
public enum EAMMessageStatus {
    WAITING_FOR_REFERENCE_UPDATE,
    UNREPORTED,
    REPORTED,
    CONFIRMED,
    CONFIRMED_MANUALLY,
    REJECTED,
    REJECTED_MANUALLY,
    FAILED
}
