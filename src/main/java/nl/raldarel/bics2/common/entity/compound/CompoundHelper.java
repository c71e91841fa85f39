/*
 * Offers a static factory that hands back the cargo voyage validator as its interface, so callers
 * depend only on ICargoVoyageValidator.
 */
package nl.raldarel.bics2.common.entity.compound;

import nl.raldarel.bics2.common.entity.compound.validator.CargoVoyageValidator;
import nl.raldarel.bics2.common.entity.compound.validator.ICargoVoyageValidator;

/**
 * Helpers for compound entities.
 */
public final class CompoundHelper {

    /**
     * The private constructor means the class cannot be instantiated.
     */
    private CompoundHelper() {
    }

    public static ICargoVoyageValidator createCargoVoyageValidator(CPCargoVoyage cargoVoyage) {
        return new CargoVoyageValidator(cargoVoyage);
    }
}
