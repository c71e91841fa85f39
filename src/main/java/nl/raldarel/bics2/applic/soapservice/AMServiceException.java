package nl.raldarel.bics2.applic.soapservice;

import javax.xml.ws.WebFault;

/**
 * A SOAP operation failed; the caller gets a fault with the message.
 */
@WebFault(name = "AMServiceFault", targetNamespace = "urn://bics2/application-manager/v1")
public final class AMServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Kept here too, so that the fault's detail carries it and a Java client gets it back. */
    private String message;

    public AMServiceException(String message) {
        super(message);
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
