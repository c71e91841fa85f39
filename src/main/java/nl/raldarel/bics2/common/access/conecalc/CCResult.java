/*
 * An immutable holder of the decided signalling. ConeCalcQueryService builds it by using the
 * highest cone count as the ordinal into ESignalling.
 */
package nl.raldarel.bics2.common.access.conecalc;

import nl.raldarel.bics2.common.entity.voyage.ESignalling;

/**
 * The signalling that a cone calculation decided.
 */
public final class CCResult {

    private final ESignalling signalling;

    public CCResult(ESignalling signalling) {
        this.signalling = signalling;
    }

    public ESignalling getSignalling() {
        return signalling;
    }
}
