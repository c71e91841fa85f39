package nl.raldarel.bics2.applic.spa;

/**
 * Thrown when the logged-in user lacks the role a SPA request needs; answered with 403.
 */
public final class SpaAuthenticationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SpaAuthenticationException(String message) {
        super(message);
    }
}
