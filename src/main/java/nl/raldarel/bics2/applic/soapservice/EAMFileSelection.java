package nl.raldarel.bics2.applic.soapservice;

/**
 * The parts of a file that a caller imports or exports.
 */
public enum EAMFileSelection {
    PERSONS,
    CARGO,
    ALL
}
