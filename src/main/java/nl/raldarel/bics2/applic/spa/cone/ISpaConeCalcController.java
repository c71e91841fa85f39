/*
 * Single-call contract: analyzeSignalling turns the SPA input into a result or fails with
 * SpaGenericException or SpaValidationException, which carry the error message the SPA receives.
 */
package nl.raldarel.bics2.applic.spa.cone;

import nl.raldarel.bics2.api.model.ConeAnalyzeResult;
import nl.raldarel.bics2.api.model.ConeCalcInput;
import nl.raldarel.bics2.applic.spa.SpaGenericException;
import nl.raldarel.bics2.applic.spa.SpaValidationException;
import nl.raldarel.bics2.common.web.IContextProvider;

/**
 * Computes the signalling that a voyage must show.
 */
public interface ISpaConeCalcController extends IContextProvider {

    ConeAnalyzeResult analyzeSignalling(ConeCalcInput coneCalcInput) throws SpaGenericException, SpaValidationException;
}
