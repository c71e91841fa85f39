package nl.raldarel.bics2.applic.soapservice;

/**
 * The format of the file data that the SOAP service reads and writes.
 */
public enum EAMFileFormat {
    BICSXML
}
