package nl.raldarel.bics2.common.entity.compound.validator;

import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.compound.CPConsignment;

/**
 * The checks of one compound cargo voyage before it is stored or reported.
 */
public interface ICargoVoyageValidator {

    void validateMinimalDataPresent() throws ValidationException;

    void validatePassagePoints() throws ValidationException;

    void validateVoyageDetails() throws ValidationException;

    void validateVesselCargo() throws ValidationException;

    void validateConvoyDimensions() throws ValidationException;

    void validateSignalling() throws ValidationException;

    void validate(CPConsignment consignment) throws ValidationException;

    /**
     * Whether the waypoints' times are in the order of the route.
     */
    boolean validateWaypointTimes();

    /**
     * Whether the consignment's times fit the waypoints.
     */
    boolean validateTimes(CPConsignment consignment);

    /**
     * Checks that no field of the voyage that its reporting state locks differs from the stored voyage.
     */
    void validateLockedFields(CPCargoVoyage storedVoyage) throws ValidationException;
}
