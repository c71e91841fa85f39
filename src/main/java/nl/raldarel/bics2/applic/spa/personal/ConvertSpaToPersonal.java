/*
 * Converts SPA API model addresses and hulls into new personal-domain Address and Hull entities,
 * each created with a false flag and the current time. Plain fields are copied across as they are,
 * while reference fields (country, nationality, owner address, place of registration, vessel type)
 * are looked up through a SpaToReferenceConverter built from the injected domain entity resolver.
 * Enum fields are mapped by constant name, so each API constant needs a domain constant with the
 * same name or valueOf throws IllegalArgumentException. Dates and units go through SpaParser, and
 * any ValidationException from lookups or hull identification reaches the caller.
 */
package nl.raldarel.bics2.applic.spa.personal;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.raldarel.bics2.api.model.EAddressFunction;
import nl.raldarel.bics2.api.model.IdObject;
import nl.raldarel.bics2.applic.common.IDomainEntityResolver;
import nl.raldarel.bics2.applic.spa.referencedata.SpaToReferenceConverter;
import nl.raldarel.bics2.applic.spa.util.SpaParser;
import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.personal.EAddressPurpose;
import nl.raldarel.bics2.common.entity.personal.EFuelType;
import nl.raldarel.bics2.common.entity.personal.EHullCode;
import nl.raldarel.bics2.common.entity.personal.EHullTransportSelection;
import nl.raldarel.bics2.common.entity.personal.ETransportMode;
import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.entity.personal.HullUid;
import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.raldarel.bics2.common.entity.refdata.VesselType;

import org.joda.time.DateTime;

public final class ConvertSpaToPersonal
{
    /**
     * Shared lookup helper behind every get* delegate below, so all reference fields are resolved
     * against the same domain entity resolver.
     */
    private final SpaToReferenceConverter spaToReferenceConverter;

    public ConvertSpaToPersonal(IDomainEntityResolver domainEntityResolver)
    {
        this.spaToReferenceConverter = new SpaToReferenceConverter(domainEntityResolver);
    }

    /**
     * The domain key is copied so the new entity keeps the API object's identity, but every other
     * value is set fresh; a failing country lookup aborts the whole conversion with
     * ValidationException.
     */
    public Address fromSpaAddress(nl.raldarel.bics2.api.model.Address spaAddress) throws ValidationException
    {
        final Address address = new Address(false, DateTime.now());
        address.setDomainKey(spaAddress.getDomainKey());

        address.setCity(spaAddress.getCity());
        address.setCountry(getCountry(spaAddress.getCountry()));

        // Country of birth is resolved to a Country entity but stored only as its UN country code;
        // when the lookup gives null the field is left unset rather than set to null.
        Country birthCountry = getCountry(spaAddress.getCountryOfBirth());
        if (birthCountry != null)
        {
            address.setCountryOfBirth(birthCountry.getUNCountryCode());
        }

        // A null purpose list becomes an empty set, and duplicate purposes collapse into one
        // entry.
        address.setPurposes(toPurposes(spaAddress.getPurposes()));
        address.setDateOfBirth(SpaParser.fromLocalDateString(spaAddress.getDateOfBirth()));
        address.setEdiMailbox(spaAddress.getEdiMailbox());
        address.setEmailAddress(spaAddress.getEmailAddress());
        address.setFamilyName(spaAddress.getFamilyName());
        address.setGender(spaAddress.getGender());
        address.setGivenName(spaAddress.getGivenName());
        address.setIdentification(spaAddress.getIdentification());
        address.setIdentityCard(spaAddress.getIdentityCard());
        address.setVatNumber(spaAddress.getVatNumber());
        address.setNationality(getCountry(spaAddress.getNationality()));
        address.setOrganization(spaAddress.getOrganization());
        address.setPassport(spaAddress.getPassport());
        address.setPlaceOfBirth(spaAddress.getPlaceOfBirth());
        address.setRank(spaAddress.getRank());
        address.setSeamansBook(spaAddress.getSeamansBook());
        address.setStreet(spaAddress.getStreet());
        address.setTelefax(spaAddress.getTelefax());
        address.setTelephone(spaAddress.getPhone());
        address.setZipCode(spaAddress.getZipCode());
        // Selected functions follow the same rules as purposes: null gives an empty set and
        // duplicates collapse.
        address.setFunctions(toAddressFunctions(spaAddress.getSelectedFunctions()));

        return address;
    }

    /**
     * Builds a fixed placeholder address with a single HOME_ACCOUNT purpose and no domain key; its
     * purpose set comes from Collections.singleton and is immutable, unlike the HashSet that
     * toPurposes returns.
     */
    public Address createDemoAddress()
    {
        Address address = new Address(false, DateTime.now());
        address.setEdiMailbox("demo@demo.nl");
        address.setEmailAddress("demo@demo.nl");
        address.setIdentification("900099999");
        address.setOrganization("demo");
        address.setPurposes(Collections.singleton(EAddressPurpose.HOME_ACCOUNT));
        return address;
    }

    /**
     * The hull identity is resolved first, so an invalid identification or code list throws
     * ValidationException before any reference lookup runs; weights come in as tonnes and sizes as
     * metres, and are stored as kilograms and centimetres.
     */
    public Hull fromSpaHull(nl.raldarel.bics2.api.model.Hull spaHull) throws ValidationException
    {
        final Hull hull = new Hull(false, DateTime.now());
        hull.setDomainKey(spaHull.getDomainKey());
        hull.setCallSign(spaHull.getCallSign());
        hull.setCargoCapacityKg(SpaParser.tonnesToKg(spaHull.getCargoCapacityTn()));
        hull.setName(spaHull.getName());
        hull.setHullUid(getHullUid(spaHull));
        hull.setDateOfRegistration(SpaParser.fromLocalDateString(spaHull.getDateOfRegistration()));
        hull.setDeadWeightKg(SpaParser.tonnesToKg(spaHull.getDeadWeightTn()));
        hull.setDoubleWalled(spaHull.getDoubleWalled());
        hull.setLengthBowToBridgeCm(SpaParser.mToCm(spaHull.getLengthBowToBridgeM()));
        hull.setMode(fromTransportMode(spaHull.getMode()));
        hull.setNationality(getCountry(spaHull.getNationality()));
        hull.setOwnerAddress(getAddress(spaHull.getOwnerAddress()));
        hull.setPlaceOfRegistration(getLocation(spaHull.getPlaceOfRegistration()));
        hull.setType(getVesselType(spaHull.getType()));
        hull.setHeightCm(SpaParser.mToCm(spaHull.getHeightM()));
        hull.setWidthCm(SpaParser.mToCm(spaHull.getWidthM()));
        hull.setMaxDraughtCm(SpaParser.mToCm(spaHull.getMaxDraughtM()));
        hull.setLengthCm(SpaParser.mToCm(spaHull.getLengthM()));
        hull.setFuelType(fromFuelType(spaHull.getFuelType()));
        hull.setTransportSelection(fromHullTransportSelection(spaHull.getTransportSelection()));
        return hull;
    }

    /**
     * Null passes through as null; any other value is mapped to the domain constant with the same
     * name.
     */
    private EHullTransportSelection fromHullTransportSelection(nl.raldarel.bics2.api.model.EHullTransportSelection transportSelection)
    {
        if (transportSelection == null)
        {
            return null;
        }
        return EHullTransportSelection.valueOf(transportSelection.name());
    }

    /**
     * Same name-based mapping as for transport selection: null stays null and an unmatched name
     * makes valueOf throw IllegalArgumentException.
     */
    private ETransportMode fromTransportMode(nl.raldarel.bics2.api.model.ETransportMode mode)
    {
        if (mode == null)
        {
            return null;
        }
        return ETransportMode.valueOf(mode.name());
    }

    /**
     * Same name-based mapping again, with null returned for a missing fuel type.
     */
    private EFuelType fromFuelType(nl.raldarel.bics2.api.model.EFuelType fuelType)
    {
        if (fuelType == null)
        {
            return null;
        }
        return EFuelType.valueOf(fuelType.name());
    }

    /**
     * When the identification counts as unknown, the uid is built from the hull name and the code
     * list is never read. Otherwise the code list must parse to an EHullCode, or
     * ValidationException INVALID_HULL_ID is thrown carrying the raw code list. An
     * IllegalArgumentException from newKnown is rethrown as the same error carrying the
     * identification.
     */
    private static HullUid getHullUid(nl.raldarel.bics2.api.model.Hull spaHull) throws ValidationException
    {
        String identification = spaHull.getIdentification();
        if (HullUid.isUnknownIdNr(identification))
        {
            return HullUid.newUnknown(spaHull.getName());
        }
        EHullCode hullCode = EHullCode.fromRawValue(spaHull.getCodeList());
        if (hullCode == null)
        {
            throw new ValidationException(EAMError.INVALID_HULL_ID, spaHull.getCodeList());
        }
        try
        {
            return HullUid.newKnown(hullCode, identification);
        }
        catch (IllegalArgumentException e)
        {
            throw new ValidationException(EAMError.INVALID_HULL_ID, identification);
        }
    }

    /**
     * Thin delegates to the reference converter; they add no handling of their own, so its null
     * and ValidationException behaviour reaches the caller unchanged.
     */
    private Address getAddress(IdObject address) throws ValidationException
    {
        return spaToReferenceConverter.getAddress(address);
    }

    private Location getLocation(IdObject location) throws ValidationException
    {
        return spaToReferenceConverter.getLocation(location);
    }

    private VesselType getVesselType(IdObject vesselType) throws ValidationException
    {
        return spaToReferenceConverter.getVesselType(vesselType);
    }

    private Country getCountry(IdObject country) throws ValidationException
    {
        return spaToReferenceConverter.getCountry(country);
    }

    /**
     * The domain enum is fully qualified because the simple name EAddressFunction refers to the
     * imported API enum; each list element must be non-null since name() is called on it.
     */
    private static Set<nl.raldarel.bics2.common.entity.personal.EAddressFunction> toAddressFunctions(List<EAddressFunction> spaFunctions)
    {
        final Set<nl.raldarel.bics2.common.entity.personal.EAddressFunction> functions = new HashSet<>();
        if (spaFunctions == null)
        {
            return functions;
        }

        for (EAddressFunction spaFunction : spaFunctions)
        {
            final nl.raldarel.bics2.common.entity.personal.EAddressFunction function =
                    nl.raldarel.bics2.common.entity.personal.EAddressFunction.valueOf(spaFunction.name());
            functions.add(function);
        }

        return functions;
    }

    /**
     * Here the simple name EAddressPurpose is the imported domain enum and the API enum is fully
     * qualified; null elements would fail on name(), and a null list gives an empty mutable set.
     */
    private static Set<nl.raldarel.bics2.common.entity.personal.EAddressPurpose> toPurposes(List<nl.raldarel.bics2.api.model.EAddressPurpose> spaPurposes)
    {
        final Set<EAddressPurpose> purposes = new HashSet<>();
        if (spaPurposes == null)
        {
            return purposes;
        }

        for (nl.raldarel.bics2.api.model.EAddressPurpose spaPurpose : spaPurposes)
        {
            final EAddressPurpose purpose = EAddressPurpose.valueOf(spaPurpose.name());
            purposes.add(purpose);
        }

        return purposes;
    }
}
