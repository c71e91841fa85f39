/*
 * Runs a cone calculation over REST: the posted input goes to the controller's signalling
 * analysis, and the analysis result is returned as a 200 body.
 */
package nl.raldarel.bics2.applic.spa.rest;

import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.ConeApiService;
import nl.raldarel.bics2.api.NotFoundException;
import nl.raldarel.bics2.api.model.ConeAnalyzeResult;
import nl.raldarel.bics2.api.model.ConeCalcInput;
import nl.raldarel.bics2.applic.spa.cone.ISpaConeCalcController;

/**
 * Rest API endpoint for cone calculation.
 */
public final class SpaRestConeCalcService extends ConeApiService {

    private final ISpaConeCalcController controller;

    public SpaRestConeCalcService(ISpaConeCalcController controller) {
        this.controller = controller;
    }

    @Override
    public Response analyze(ConeCalcInput coneCalcInput, Context context) throws NotFoundException {
        // No validation happens here; anything the controller throws reaches the framework
        // unchanged.
        final ConeAnalyzeResult result = controller.analyzeSignalling(coneCalcInput);
        return Response.ok(result)
                       .build();
    }
}
