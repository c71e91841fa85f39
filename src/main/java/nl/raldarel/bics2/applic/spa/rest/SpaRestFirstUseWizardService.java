/*
 * Reads the first-use wizard state and moves it through its states, kept in a local config that is
 * loaded from and saved to the config data service on each call. Both calls first run a readiness
 * check, which advances the wizard out of WAITING_FOR_READY once the reference update service
 * reports IDLE. A move is accepted only to the current state's valid next or valid previous state.
 * An accepted move is saved and answered with the same state view that the read call builds.
 */
package nl.raldarel.bics2.applic.spa.rest;

import javax.inject.Inject;
import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.FirstusewizardApiService;
import nl.raldarel.bics2.api.model.FirstUseWizardState;
import nl.raldarel.bics2.applic.config.EFirstUseWizardState;
import nl.raldarel.bics2.applic.config.FirstLoginLocalConfig;
import nl.raldarel.bics2.common.access.config.IConfigDataService;
import nl.raldarel.bics2.common.access.reference.ERdsUpdateState;
import nl.raldarel.bics2.common.access.reference.IReferenceUpdateService;
import nl.technolution.core.Log;

import org.slf4j.Logger;

public final class SpaRestFirstUseWizardService extends FirstusewizardApiService {

    private static final Logger LOG = Log.getLogger();

    /**
     * Field-injected, so both services are null until the container injects them; construct this
     * class only through the container.
     */
    @Inject
    private IConfigDataService configService;
    @Inject
    private IReferenceUpdateService updateService;

    @Override
    public Response getState(Context context) {
        FirstLoginLocalConfig config = configService.getLocalConfig(FirstLoginLocalConfig.class);
        ensureBicsReady(config);
        EFirstUseWizardState validNext = config.getWizardState().getValidNext();
        EFirstUseWizardState validPrevious = config.getWizardState().getValidPrevious();
        // API and entity enums share constant names, so each state is converted by name; a missing
        // next or previous state stays null in the response.
        var state = new FirstUseWizardState()
                .state(nl.raldarel.bics2.api.model.EFirstUseWizardState.valueOf(config.getWizardState().name()))
                .nextState(validNext == null ? null : nl.raldarel.bics2.api.model.EFirstUseWizardState.valueOf(validNext.name()))
                .previousState(validPrevious == null ? null : nl.raldarel.bics2.api.model.EFirstUseWizardState.valueOf(validPrevious.name()));
        return Response.ok(state).build();
    }

    @Override
    public Response updateState(FirstUseWizardState firstUseWizardState, Context context) {
        // Converted by name. A name the entity enum lacks throws IllegalArgumentException before
        // any config is read.
        EFirstUseWizardState newState = EFirstUseWizardState.valueOf(firstUseWizardState.getState().name());
        FirstLoginLocalConfig config = configService.getLocalConfig(FirstLoginLocalConfig.class);
        ensureBicsReady(config);

        EFirstUseWizardState wizardState = config.getWizardState();
        // Still waiting after the readiness check means the update service is not idle yet, so no
        // move is allowed.
        if (wizardState == EFirstUseWizardState.WAITING_FOR_READY) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        EFirstUseWizardState validNext = wizardState.getValidNext();
        EFirstUseWizardState validPrevious = wizardState.getValidPrevious();
        // Only one step at a time. For example, from a state whose next is B and previous is A, a
        // request for B or A is accepted, while anything else, including the current state, gets
        // 400.
        boolean isValidState = (validNext != null && validNext == newState) || (validPrevious != null && validPrevious == newState);
        if (isValidState) {
            LOG.info("First use wizard state changed from {} to {}", wizardState, newState);
            config.setWizardState(newState);
            configService.saveLocalConfig(config);
            // Reloads the config and rebuilds the view, so the response shows the state just saved
            // and its new neighbours.
            return getState(context);
        } else {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
    }

    /**
     * Moves the wizard exactly one step past WAITING_FOR_READY and saves it, but only while the
     * update service is IDLE. In any other wizard state, or while an update runs, it changes
     * nothing.
     */
    private void ensureBicsReady(FirstLoginLocalConfig config) {
        if (config.getWizardState() == EFirstUseWizardState.WAITING_FOR_READY && updateService.getCurrentState() == ERdsUpdateState.IDLE) {
            // Initial BICS setup and first RDS update completed
            // Proceed with first use wizard
            config.setWizardState(config.getWizardState().getValidNext());
            configService.saveLocalConfig(config);
        }
    }
}
