package nl.raldarel.bics2.applic.soapservice;

/**
 * The function of a dispatched ERINOT message.
 */
public enum EAMMessageFunctionCode {
    NEW,
    MODIFICATION,
    CANCEL,
    INTERRUPTION,
    END_OF_VOYAGE,
    RESTART,
    RESEND
}
