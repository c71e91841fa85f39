package nl.raldarel.bics2.common.access.comm;

/**
 * How the home account reaches the messaging server.
 */
public enum EAccountType {
    WEBSERVICE,
    MAIL
}
