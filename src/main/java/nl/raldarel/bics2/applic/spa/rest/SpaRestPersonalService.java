/*
 * Maps the personal REST endpoints for hulls and addresses one to one onto the personal
 * controller. Reads take a language and return the controller's result as the 200 body. Removals
 * take the key of the hull or address and saves take the whole object, and both answer 200 with an
 * empty body. Results are not checked here, so not-found handling and validation beyond the
 * parameter annotations are left to the controller.
 */
package nl.raldarel.bics2.applic.spa.rest;

import javax.validation.constraints.NotNull;
import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.PersonalApiService;
import nl.raldarel.bics2.api.model.Address;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.Hull;
import nl.raldarel.bics2.applic.spa.personal.ISpaPersonalController;

public final class SpaRestPersonalService extends PersonalApiService {

    private final ISpaPersonalController spaPersonalController;

    public SpaRestPersonalService(ISpaPersonalController spaPersonalController) {
        this.spaPersonalController = spaPersonalController;
    }

    @Override
    public Response getAllHulls(@NotNull ELanguage language, Context context) {
        return Response.ok(spaPersonalController.getHulls(language)).build();
    }

    @Override
    public Response removeHull(@NotNull String hullKey, Context context) {
        spaPersonalController.deleteHull(hullKey);
        return Response.ok().build();
    }

    @Override
    public Response setHull(Hull body, Context context) {
        spaPersonalController.saveHull(body);
        return Response.ok().build();
    }

    @Override
    public Response getAllAddresses(@NotNull ELanguage language, Context context) {
        return Response.ok(spaPersonalController.getAddresses(language)).build();
    }

    @Override
    public Response removeAddress(@NotNull String addressKey, Context context) {
        spaPersonalController.deleteAddress(addressKey);
        return Response.ok().build();
    }

    @Override
    public Response setAddress(Address address, Context context) {
        // New and existing addresses take the same path here; the service does not tell them
        // apart.
        spaPersonalController.saveAddress(address);
        return Response.ok().build();
    }

}
