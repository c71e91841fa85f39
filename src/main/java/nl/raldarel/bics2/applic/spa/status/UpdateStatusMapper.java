/*
 * Translates the states of the two background updates into the one status the SPA shows. Both
 * mappers send IDLE to UP_TO_DATE and FAILED to FAILED. The reference data mapper alone maps
 * UPDATING, and the software mapper alone maps UPDATE_AVAILABLE.
 */
package nl.raldarel.bics2.applic.spa.status;

import nl.raldarel.bics2.api.model.EUpdateStatus;
import nl.raldarel.bics2.common.access.reference.ERdsUpdateState;
import nl.raldarel.bics2.common.access.revision.EArmUpdateState;

/**
 * Maps the states of the reference data update and of the software update check to the SPA update
 * status.
 */
final class UpdateStatusMapper {

    private UpdateStatusMapper() {
        // static util class
    }

    static EUpdateStatus fromRdsUpdateState(ERdsUpdateState state) {
        switch (state) {
            case UPDATING:
                return EUpdateStatus.UPDATING;
            case IDLE:
                return EUpdateStatus.UP_TO_DATE;
            case FAILED:
                return EUpdateStatus.FAILED;
            // Reached by any state constant without a case of its own here. A null state throws a
            // NullPointerException at the switch before it gets this far.
            default:
                throw new IllegalArgumentException("Unknown reference data update state: " + state);
        }
    }

    static EUpdateStatus fromArmUpdateState(EArmUpdateState state) {
        switch (state) {
            case IDLE:
                return EUpdateStatus.UP_TO_DATE;
            case UPDATE_AVAILABLE:
                return EUpdateStatus.UPDATE_AVAILABLE;
            case FAILED:
                return EUpdateStatus.FAILED;
            default:
                throw new IllegalArgumentException("Unknown software update state: " + state);
        }
    }
}
