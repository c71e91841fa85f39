package nl.raldarel.bics2.common.access.conecalc;

import nl.raldarel.bics2.common.entity.ELanguage;

/**
 * Computes the signalling that a voyage must show.
 */
public interface IConeCalcQueryService {

    CCResultInfo computeSignalling(CCInput input, ELanguage language) throws ConeCalculationException;
}
