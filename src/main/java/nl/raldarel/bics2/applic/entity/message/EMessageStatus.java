package nl.raldarel.bics2.applic.entity.message;

/**
 * The state of a message summary, from waiting for the scheduler to its answer.
 */
public enum EMessageStatus {
    WAITING_FOR_REFERENCE_UPDATE,
    UNREPORTED,
    REPORTED,
    CONFIRMED,
    CONFIRMED_MANUALLY,
    REJECTED,
    REJECTED_MANUALLY,
    FAILED
}
