package nl.raldarel.bics2.common.access.conecalc;

/**
 * A cone calculation that can not be made, such as for an ADN code the reference data does not hold.
 */
public final class ConeCalculationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConeCalculationException(String message) {
        super(message);
    }
}
