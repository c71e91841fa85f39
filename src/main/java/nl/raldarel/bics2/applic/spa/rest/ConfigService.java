/*
 * Serves and replaces the list of additional recipients over REST, passing each call straight to
 * the config controller given at construction. The service keeps no other state.
 */
package nl.raldarel.bics2.applic.spa.rest;

import java.util.List;

import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.ConfigApiService;
import nl.raldarel.bics2.api.model.AdditionalRecipient;
import nl.raldarel.bics2.applic.spa.config.ISpaConfigController;

/**
 * Rest API endpoint for getting or updating additional recipients.
 */
public final class ConfigService extends ConfigApiService {

    private final ISpaConfigController configController;

    public ConfigService(ISpaConfigController configController) {
        this.configController = configController;
    }

    @Override
    public Response getAdditionalRecipients(Context context) {
        List<AdditionalRecipient> response = configController.getRecipients();
        return Response.ok(response)
                       .build();
    }

    @Override
    public Response updateAdditionalRecipients(List<AdditionalRecipient> additionalRecipients, Context context) {
        // Success answers 204 No Content with no body, and any exception from the controller
        // propagates to the framework unchanged.
        configController.setRecipients(additionalRecipients);
        return Response.noContent().build();
    }
}
