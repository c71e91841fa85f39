package nl.raldarel.bics2.common.access.reference;

/**
 * State of the reference data update.
 */
public enum ERdsUpdateState {
    UPDATING,
    IDLE,
    FAILED
}
