/*
 * Collects one hull read from a voyage document into a new Hull, marked not erased and last
 * modified when this object is built. The constructor stores the HullUid and copies its domain key
 * onto the hull. Each setter then writes straight through, and getHull returns that same hull, so
 * later calls still change it. Some setters fill differently named hull fields, such as the
 * country of registration becoming the nationality.
 */
package nl.raldarel.bics2.common.entity.personal;

import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.raldarel.bics2.common.entity.refdata.VesselType;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * The data of a hull as a voyage document gives it, gathered into a new, not yet stored hull keyed by its
 * identification.
 */
public final class HullInfo {

    /**
     * Built together with this object, so the last-modified time is when the info was created, not
     * when the hull is stored.
     */
    private final Hull hull = new Hull(false, DateTime.now());

    public HullInfo(HullUid hullUid) {
        // hullUid must not be null: its domain key is read on the next line, so null ends in a
        // NullPointerException.
        hull.setHullUid(hullUid);
        // The hull's domain key comes from the HullUid, so documents naming the same hull give
        // hulls with equal keys.
        hull.setDomainKey(hullUid.getDomainKey());
    }

    public Hull getHull() {
        return hull;
    }

    public void setName(String name) {
        hull.setName(name);
    }

    public void setMode(ETransportMode mode) {
        hull.setMode(mode);
    }

    public void setCallSign(String callSign) {
        hull.setCallSign(callSign);
    }

    public void setType(VesselType type) {
        hull.setType(type);
    }

    public void setOwnerAddress(Address ownerAddress) {
        hull.setOwnerAddress(ownerAddress);
    }

    public void setDeadWeightKg(Long deadWeightKg) {
        hull.setDeadWeightKg(deadWeightKg);
    }

    public void setCargoCapacityKg(Long cargoCapacityKg) {
        hull.setCargoCapacityKg(cargoCapacityKg);
    }

    public void setLengthCm(Integer lengthCm) {
        hull.setLengthCm(lengthCm);
    }

    public void setWidthCm(Integer widthCm) {
        hull.setWidthCm(widthCm);
    }

    public void setMaxDraughtCm(Integer maxDraughtCm) {
        hull.setMaxDraughtCm(maxDraughtCm);
    }

    public void setHeightCm(Integer heightCm) {
        hull.setHeightCm(heightCm);
    }

    public void setLengthBowToBridgeCm(Integer lengthBowToBridgeCm) {
        hull.setLengthBowToBridgeCm(lengthBowToBridgeCm);
    }

    public void setDoubleWalled(Boolean doubleWalled) {
        hull.setDoubleWalled(doubleWalled);
    }

    /**
     * The document's country of registration is kept as the hull's nationality.
     */
    public void setCountryOfRegistration(Country country) {
        hull.setNationality(country);
    }

    public void setPlaceOfRegistration(Location location) {
        hull.setPlaceOfRegistration(location);
    }

    public void setDateOfRegistration(LocalDate dateOfRegistration) {
        hull.setDateOfRegistration(dateOfRegistration);
    }

    /**
     * Takes the enum already resolved, for example by EFuelType.fromRawValue, which yields null
     * for an unknown code.
     */
    public void setFuelType(EFuelType fuelType) {
        hull.setFuelType(fuelType);
    }
}
