package nl.raldarel.bics2.common.access.revision;

/**
 * State of the software update check.
 */
public enum EArmUpdateState {
    IDLE,
    UPDATE_AVAILABLE,
    FAILED
}
