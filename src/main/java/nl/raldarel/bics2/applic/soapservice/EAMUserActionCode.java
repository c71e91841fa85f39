package nl.raldarel.bics2.applic.soapservice;

/**
 * A manual action of the user on a reporting unit's last message.
 */
public enum EAMUserActionCode {
    MANUALLY_CONFIRM,
    MANUALLY_REJECT
}
