package nl.raldarel.bics2.applic.soapservice;

/**
 * The kind of file that a caller creates; the service creates voyage files only.
 */
public enum EAMFileSetup {
    VOYAGE
}
