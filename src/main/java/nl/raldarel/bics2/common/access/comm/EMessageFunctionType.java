package nl.raldarel.bics2.common.access.comm;

/**
 * Function of a sent message.
 */
public enum EMessageFunctionType {
    NEW,
    MODIFICATION,
    CANCELLATION,
    INTERRUPTION,
    END_OF_VOYAGE,
    RESTART
}
