package nl.raldarel.bics2.applic.entity.message;

/**
 * The interface through which a message was requested.
 */
public enum EAMMessageSource {
    SPA,
    WEBSERVICE
}
