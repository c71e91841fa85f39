package nl.raldarel.bics2.common.entity.compound;

import nl.raldarel.bics2.common.entity.compound.validator.ICargoVoyageValidator;

/**
 * Helpers for compound entities.
 */
public final class CompoundHelper {

    private CompoundHelper() {
    }

    public static ICargoVoyageValidator createCargoVoyageValidator(CPCargoVoyage cargoVoyage) {
        throw new UnsupportedOperationException("Voyage files: storage, validation and the voyage file API");
    }
}
