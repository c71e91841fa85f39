/*
 * Turns BicsXml hull elements into stored Hull entities, keeps each one under its XML hull id and
 * remembers the one flagged as main hull. Each element is built into a checked HullInfo and then
 * handed to the PersonalDataImporter. Owner addresses come from the shared AddressImporter, so
 * addresses must be imported before the hulls that reference them. A ValidationException raised
 * during import is rethrown as an INVALID BicsXmlException naming the hull id.
 */
package nl.raldarel.bics2.applic.io.bicsxml.transform.v22;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import nl.bics.xml.v22.BXHull;
import nl.raldarel.bics2.applic.io.IImportQueryService;
import nl.raldarel.bics2.applic.io.PersonalDataImporter;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlException;
import nl.raldarel.bics2.applic.io.bicsxml.file.EBXErrorCode;
import nl.raldarel.bics2.applic.io.bicsxml.transform.BXHelper;
import nl.raldarel.bics2.applic.io.bicsxml.transform.BXImportHelper;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.personal.EFuelType;
import nl.raldarel.bics2.common.entity.personal.EHullCode;
import nl.raldarel.bics2.common.entity.personal.ETransportMode;
import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.entity.personal.HullInfo;
import nl.raldarel.bics2.common.entity.personal.HullUid;
import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.raldarel.bics2.common.entity.refdata.VesselType;
import nl.raldarel.bics2.common.util.type.DateFormatConverter;

class HullImporter {
    /**
     * The NOS registration type and UNKNOWN_REGNR belong together. They mark a hull without a
     * known registration, and getValidHullUid rejects either one without the other.
     */
    private static final String UNKNOWN_REGNR_TYPE = "NOS";
    private static final String UNKNOWN_REGNR = "00000000";

    private final PersonalDataImporter personalDataHandler;
    private final IImportQueryService referenceQueryService;
    private final AddressImporter addressImporter;

    private final Map<BigInteger, Hull> hulls = new HashMap<>();
    /**
     * Stays null until a hull flagged as main is imported, and remains null when the file has
     * none.
     */
    private Hull mainHull;

    HullImporter(PersonalDataImporter personalDataHandler, IImportQueryService referenceQueryService, AddressImporter addressImporter) {
        this.personalDataHandler = personalDataHandler;
        this.referenceQueryService = referenceQueryService;
        this.addressImporter = addressImporter;
    }

    void importHull(final BXHull bxHull) throws BicsXmlException {
        try {
            final Hull hull = personalDataHandler.importHull(createHullInfo(bxHull));
            if (bxHull.isMainHull()) {
                // Only the first main hull is kept; for any later one, the condition mainHull ==
                // null no longer holds.
                BXImportHelper.checkCondition(mainHull == null, "multiple main hulls");
                mainHull = hull;
            }
            // A repeated hull id overwrites the earlier entry in the map.
            hulls.put(bxHull.getHullId(), hull);
        } catch (ValidationException e) {
            // The message names the hull id and keeps the validation message; for example, hull id
            // 3 gives "Hull 3 is invalid: " followed by that message.
            String message = String.format("Hull %s is invalid: %s", bxHull.getHullId(), e.getMessage());
            throw new BicsXmlException(EBXErrorCode.INVALID, message, e);
        }
    }

    Hull getHull(BigInteger hullId) throws BicsXmlException {
        // Unlike AddressImporter.getAddress, there is no null shortcut: a null or unknown id
        // yields a null map entry, which goes to checkPresent.
        return BXImportHelper.checkPresent(hulls.get(hullId), "Unknown hull ID", hullId);
    }

    Hull getMainHull() {
        return mainHull;
    }

    private HullInfo createHullInfo(final BXHull hull) throws BicsXmlException {
        final HullUid hullUid = getValidHullUid(hull.getRegNrType(), hull.getRegNumber(), hull.getHullName());
        final HullInfo hullInfo = new HullInfo(hullUid);
        hullInfo.setName(hull.getHullName());
        hullInfo.setMode(ETransportMode.fromRawValue(hull.getMode()));
        // The call sign is cut to at most 7 characters by BXHelper.truncate.
        hullInfo.setCallSign(BXHelper.truncate(hull.getCallSign(), 7));

        if (hull.getHullType() != null) {
            // The hull type is resolved as a UN Rec 28 code.
            VesselType vesselType = referenceQueryService.findVesselTypeByUNRec28(hull.getHullType());
            hullInfo.setType(BXImportHelper.checkPresent(vesselType, "unknown hulltype", hull.getHullType()));
        }

        if (hull.getOwnerId() != null) {
            // Resolved through the AddressImporter's map, so the owner's address element must
            // already have been imported.
            hullInfo.setOwnerAddress(addressImporter.getAddress(hull.getOwnerId(), "unknown owner address ID"));
        }

        if (hull.getDeadWeight() != null) {
            hullInfo.setDeadWeightKg(hull.getDeadWeight().longValue());
        }
        if (hull.getGrossTonnage() != null) {
            hullInfo.setCargoCapacityKg(hull.getGrossTonnage().longValue());
        }

        hullInfo.setLengthCm(hull.getLength());
        hullInfo.setWidthCm(hull.getWidth());
        hullInfo.setMaxDraughtCm(hull.getMaxDraught());
        hullInfo.setHeightCm(hull.getHeight());
        hullInfo.setLengthBowToBridgeCm(hull.getLengthBowToBridge());

        // isDoubleWalled returns a Boolean; a null value leaves the HullInfo default untouched
        // instead of being unboxed.
        if (hull.isDoubleWalled() != null) {
            hullInfo.setDoubleWalled(hull.isDoubleWalled());
        }

        if (hull.getNationality() != null) {
            final Country country = referenceQueryService.findCountryByCode(hull.getNationality().getCountryCode());
            hullInfo.setCountryOfRegistration(BXImportHelper.checkPresent(country, "unknown hull nationality", hull.getNationality().getCountryCode()));
        }

        if (hull.getPlaceOfRegistration() != null) {
            final String locationCode = hull.getPlaceOfRegistration().getLocationCode();
            // The place of registration is looked up by its SRS location code, using the fallback
            // variant of the lookup.
            final Location location = referenceQueryService.findLocationBySrsCodeUsingFallback(locationCode);
            hullInfo.setPlaceOfRegistration(BXImportHelper.checkPresent(location, "unknown place of registration", locationCode));
        }

        hullInfo.setDateOfRegistration(DateFormatConverter.toJodaLocalDate(hull.getDateOfRegistration()));

        hullInfo.setFuelType(EFuelType.fromRawValue(hull.getFuelType()));

        return hullInfo;
    }

    /**
     * There are three outcomes. NOS with UNKNOWN_REGNR gives an unknown uid keyed by the hull
     * name. NOS with any other number, or UNKNOWN_REGNR with another type, fails a condition
     * check. Otherwise the type must parse as an EHullCode and forms a known uid with the number.
     */
    private static HullUid getValidHullUid(final String xmlRegNrType, final String regNr, final String hullName) throws BicsXmlException {
        if (UNKNOWN_REGNR_TYPE.equals(xmlRegNrType)) {
            BXImportHelper.checkCondition(UNKNOWN_REGNR.equals(regNr), "NOS is only allowed with " + UNKNOWN_REGNR);
            return HullUid.newUnknown(hullName);
        }

        BXImportHelper.checkCondition(!UNKNOWN_REGNR.equals(regNr), UNKNOWN_REGNR + " is reserved for NOS");
        try {
            final EHullCode hullCode = EHullCode.fromRawValue(xmlRegNrType);
            return HullUid.newKnown(hullCode, regNr);
        } catch (IllegalArgumentException e) {
            throw new BicsXmlException(EBXErrorCode.INVALID, "Invalid ship id", e);
        }
    }

}
