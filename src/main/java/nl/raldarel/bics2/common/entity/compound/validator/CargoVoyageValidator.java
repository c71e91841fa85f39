package nl.raldarel.bics2.common.entity.compound.validator;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.compound.CPConsignment;
import nl.raldarel.bics2.common.entity.compound.CPConvoy;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.Consignment;
import nl.raldarel.bics2.common.entity.file.Container;
import nl.raldarel.bics2.common.entity.file.EHazardousGoodsStatus;
import nl.raldarel.bics2.common.entity.file.GoodItem;
import nl.raldarel.bics2.common.entity.file.Vessel;
import nl.raldarel.bics2.common.entity.file.Waypoint;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;

import org.joda.time.DateTime;

/**
 * The checks of one cargo voyage on the data that it holds. Locations, hulls and other domain entities are compared by
 * domain key; a waypoint's time is its arrival, or its departure when it has no arrival.
 */
public final class CargoVoyageValidator implements ICargoVoyageValidator {

    private static final int MAX_VOYAGE_NUMBER_LENGTH = 35;

    private final CPCargoVoyage cargoVoyage;

    public CargoVoyageValidator(CPCargoVoyage cargoVoyage) {
        this.cargoVoyage = cargoVoyage;
    }

    /**
     * A name-giving vessel, a hull for every vessel, and a route with an origin and a destination.
     */
    @Override
    public void validateMinimalDataPresent() throws ValidationException {
        require(cargoVoyage.namingVessel(), "vessels");
        for (Vessel vessel : cargoVoyage.getCPConvoy().getVessels()) {
            require(vessel.getHull(), "hull");
        }
        List<Waypoint> waypoints = cargoVoyage.getWaypoints();
        require(waypoints.isEmpty() ? null : waypoints.get(0).getLocation(), "origin");
        require(waypoints.size() < 2 ? null : waypoints.get(waypoints.size() - 1).getLocation(), "destination");
    }

    /**
     * Every waypoint has a location, and no location follows itself.
     */
    @Override
    public void validatePassagePoints() throws ValidationException {
        Location previous = null;
        for (Waypoint waypoint : cargoVoyage.getWaypoints()) {
            Location location = require(waypoint.getLocation(), "waypoints");
            check(previous == null || !sameKey(previous, location), "waypoints");
            previous = location;
        }
    }

    @Override
    public void validateVoyageDetails() throws ValidationException {
        CargoVoyage voyage = cargoVoyage.entity();
        check(voyage.getNumber() == null || voyage.getNumber().length() <= MAX_VOYAGE_NUMBER_LENGTH, "voyageNumber");
        for (String address : voyage.getCcEmailAddresses()) {
            check(address.matches("[^@\\s]+@[^@\\s]+"), "ccEmailAddresses");
        }
    }

    /**
     * No hull twice in the convoy, and the cargo only on hulls of the convoy.
     */
    @Override
    public void validateVesselCargo() throws ValidationException {
        Set<String> hulls = new HashSet<>();
        for (Vessel vessel : cargoVoyage.getCPConvoy().getVessels()) {
            check(hulls.add(vessel.getHull().getDomainKey()), "vessels");
        }
        for (CPConsignment consignment : cargoVoyage.getConsignments()) {
            for (GoodItem goodItem : consignment.getGoodItems()) {
                check(goodItem.getHull() == null || hulls.contains(goodItem.getHull().getDomainKey()), "hull");
            }
        }
    }

    /**
     * A convoy of several vessels has a type; a known dimension is positive (an unsupported convoy type gives zeros).
     */
    @Override
    public void validateConvoyDimensions() throws ValidationException {
        CPConvoy convoy = cargoVoyage.getCPConvoy();
        if (convoy.getVessels().size() > 1) {
            require(convoy.entity().getType(), "convoyType");
        }
        for (Integer dimension : new Integer[] { convoy.getDimensions().getLengthCm(), convoy.getDimensions().getWidthCm(),
            convoy.getDimensions().getDraughtCm(), convoy.getDimensions().getHeightCm() }) {
            check(dimension == null || dimension > 0, "convoyDimensions");
        }
    }

    /**
     * Dangerous goods need a signalling, and a hazardous goods status that says there are none contradicts them.
     */
    @Override
    public void validateSignalling() throws ValidationException {
        boolean dangerous = cargoVoyage.getConsignments().stream().flatMap(c -> c.getGoodItems().stream())
            .anyMatch(GoodItem::isDangerousGood);
        if (dangerous) {
            require(cargoVoyage.entity().getSignalling(), EAMError.CARGO_VOYAGE_NO_SIGNALLING_SET);
            check(cargoVoyage.entity().getHazardousGoodsStatus() != EHazardousGoodsStatus.NO_DANGEROUS_GOODS_ON_BOARD,
                "hazardousGoodsStatus");
        }
    }

    /**
     * Loading and discharge on the route, loading first; every good item with a hull, a good and a weight, and a
     * container with its number, type and stowage location.
     */
    @Override
    public void validate(CPConsignment consignment) throws ValidationException {
        Consignment entity = consignment.entity();
        int loading = indexOnRoute(require(entity.getLoadingLocation(), "loadingLocation"), false);
        int discharge = indexOnRoute(require(entity.getDischargeLocation(), "dischargeLocation"), true);
        check(loading >= 0, "loadingLocation");
        check(discharge > loading, "dischargeLocation");
        for (GoodItem goodItem : consignment.getGoodItems()) {
            require(goodItem.getHull(), "hull");
            require(goodItem.isDangerousGood() ? goodItem.getDangerousGood() : goodItem.getNonDangerousGood(), "good");
            check(goodItem.getGrossWeightKg() > 0, "weight");
            Container container = goodItem.getContainer();
            if (container != null) {
                require(container.getNumber(), "containerNumber");
                require(container.getType(), "containerType");
                require(container.getStowageLocation(), "stowageLocation");
            }
        }
    }

    /**
     * Known times never go back along the route, within a waypoint neither.
     */
    @Override
    public boolean validateWaypointTimes() {
        DateTime last = null;
        for (Waypoint waypoint : cargoVoyage.getWaypoints()) {
            for (DateTime time : new DateTime[] { waypoint.getEta(), waypoint.getEtd() }) {
                if (time != null) {
                    if (last != null && time.isBefore(last)) {
                        return false;
                    }
                    last = time;
                }
            }
        }
        return true;
    }

    /**
     * The time of the loading waypoint is not after that of the discharge waypoint, when both are known.
     */
    @Override
    public boolean validateTimes(CPConsignment consignment) {
        int loading = indexOnRoute(consignment.entity().getLoadingLocation(), false);
        int discharge = indexOnRoute(consignment.entity().getDischargeLocation(), true);
        if (loading < 0 || discharge < 0) {
            return true;
        }
        DateTime loadingTime = time(cargoVoyage.getWaypoints().get(loading));
        DateTime dischargeTime = time(cargoVoyage.getWaypoints().get(discharge));
        return loadingTime == null || dischargeTime == null || !dischargeTime.isBefore(loadingTime);
    }

    /**
     * Once the stored voyage is reported, its name-giving hull and its origin stay as they are.
     */
    @Override
    public void validateLockedFields(CPCargoVoyage storedVoyage) throws ValidationException {
        EOperationalStatus status = storedVoyage == null ? EOperationalStatus.PLANNED : storedVoyage.getOperationalStatus();
        if (status.isPlanned() || status == EOperationalStatus.ACTIVE_UNREPORTED) {
            return;
        }
        if (!sameKey(hull(storedVoyage.namingVessel()), hull(cargoVoyage.namingVessel()))) {
            throw new ValidationException(EAMError.LOCKED_FIELD_CHANGED, "vessels");
        }
        if (!sameKey(origin(storedVoyage), origin(cargoVoyage))) {
            throw new ValidationException(EAMError.LOCKED_FIELD_CHANGED, "origin");
        }
    }

    private int indexOnRoute(Location location, boolean last) {
        List<Waypoint> waypoints = cargoVoyage.getWaypoints();
        int found = -1;
        for (int i = 0; location != null && i < waypoints.size() && (last || found < 0); i++) {
            if (sameKey(location, waypoints.get(i).getLocation())) {
                found = i;
            }
        }
        return found;
    }

    private static DateTime time(Waypoint waypoint) {
        return waypoint.getEta() != null ? waypoint.getEta() : waypoint.getEtd();
    }

    private static DomainEntity hull(Vessel vessel) {
        return vessel == null ? null : vessel.getHull();
    }

    private static Location origin(CPCargoVoyage voyage) {
        return voyage.getWaypoints().isEmpty() ? null : voyage.getWaypoints().get(0).getLocation();
    }

    private static boolean sameKey(DomainEntity first, DomainEntity second) {
        return first == null || second == null ? first == second
            : Objects.equals(first.getDomainKey(), second.getDomainKey());
    }

    private static <T> T require(T value, String field) throws ValidationException {
        return require(value, EAMError.REQUIRED_FIELD_MISSING, field);
    }

    private static <T> T require(T value, EAMError error, Object... args) throws ValidationException {
        if (value == null) {
            throw new ValidationException(error, args);
        }
        return value;
    }

    private static void check(boolean valid, String field) throws ValidationException {
        if (!valid) {
            throw new ValidationException(EAMError.INVALID_FIELD_VALUE, field);
        }
    }
}
