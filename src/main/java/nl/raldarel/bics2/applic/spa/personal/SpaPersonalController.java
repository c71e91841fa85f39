/*
 * Converts between the SPA hull and address models and the personal entities, reading and writing
 * them through the Hibernate session of the injected data transaction. Saves pass through the
 * converter, whose ValidationException is rethrown as SpaValidationException; the controller then
 * assigns the domain key and hands the entity to store. store and erase flag rows as erased by
 * domain key instead of deleting them, and listActive reads only unflagged rows, so after a save
 * only the new row with its key is listed.
 */
package nl.raldarel.bics2.applic.spa.personal;

import com.google.common.base.Strings;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import nl.raldarel.bics2.api.model.EAddressFunction;
import nl.raldarel.bics2.api.model.EAddressPurpose;
import nl.raldarel.bics2.api.model.EFuelType;
import nl.raldarel.bics2.api.model.EHullTransportSelection;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.ETransportMode;
import nl.raldarel.bics2.api.model.IdObject;
import nl.raldarel.bics2.applic.common.IDomainEntityResolver;
import nl.raldarel.bics2.applic.spa.SpaValidationException;
import nl.raldarel.bics2.applic.spa.referencedata.SpaReferenceObjectMapper;
import nl.raldarel.bics2.applic.spa.util.SpaParser;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.reference.IPersonalQueryService;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;
import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.personal.EHullCode;
import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.entity.personal.PersonalEntity;
import nl.technolution.hibernate.IDataTx;

/**
 * Maintains the hulls and addresses in a unit of work. A saved hull or address replaces the one with its
 * domain key and the one whose key the SPA sent; those, like a removed one, stay erased for the files that
 * refer to them. A hull is known by its identification, or without one by its name; an address by its
 * identification, else by the key it has or a new one.
 */
public final class SpaPersonalController implements ISpaPersonalController {

    private final IDataTx dataTx;
    private final ConvertSpaToPersonal convertSpaToPersonal;
    private final IPersonalQueryService personalQueryService;
    private final IReferenceQueryService referenceQueryService;

    public SpaPersonalController(IDataTx dataTx, IDomainEntityResolver domainEntityResolver,
            IPersonalQueryService personalQueryService, IReferenceQueryService referenceQueryService) {
        this.dataTx = dataTx;
        this.convertSpaToPersonal = new ConvertSpaToPersonal(domainEntityResolver);
        this.personalQueryService = personalQueryService;
        this.referenceQueryService = referenceQueryService;
    }

    @Override
    public List<nl.raldarel.bics2.api.model.Hull> getHulls(ELanguage language) {
        // Only unerased hulls are listed, in primary key order, each mapped with the static toSpa.
        return listActive(Hull.class).stream().map(hull -> toSpa(hull, language)).collect(Collectors.toList());
    }

    @Override
    public void saveHull(nl.raldarel.bics2.api.model.Hull spaHull) {
        Hull hull;
        try {
            hull = convertSpaToPersonal.fromSpaHull(spaHull);
        } catch (ValidationException e) {
            // Converter failures are rethrown as SpaValidationException with the same message and
            // error.
            throw new SpaValidationException(e.getMessage(), e.getError());
        }
        // A hull with the UNKNOWN code list is keyed by its name, any other by its identification;
        // for example an UNKNOWN hull named Alpha gets domain key Alpha, so saving another UNKNOWN
        // hull named Alpha later erases the first.
        hull.setDomainKey(hull.getCodeList() == EHullCode.UNKNOWN ? hull.getName() : hull.getIdentification());
        // The key the SPA sent is erased too, so renaming a hull or changing its identification
        // leaves no old row listed; for a new hull that key may be null and then erases nothing.
        store(hull, spaHull.getDomainKey());
    }

    @Override
    public void deleteHull(String hullKey) {
        // Erases every unerased hull with this key; an unknown key changes no rows and raises no
        // error.
        erase(Hull.class, hullKey);
    }

    @Override
    public List<nl.raldarel.bics2.api.model.Address> getAddresses(ELanguage language) {
        return listActive(Address.class).stream().map(address -> toSpa(address, language)).collect(Collectors.toList());
    }

    @Override
    public void saveAddress(nl.raldarel.bics2.api.model.Address spaAddress) {
        Address address;
        try {
            address = convertSpaToPersonal.fromSpaAddress(spaAddress);
        } catch (ValidationException e) {
            throw new SpaValidationException(e.getMessage(), e.getError());
        }
        // A non-null, non-empty identification becomes the key; otherwise the converter's key is
        // kept, and only when there is none does the address get a random UUID, so a new address
        // without identification gets a fresh key.
        if (!Strings.isNullOrEmpty(address.getIdentification())) {
            address.setDomainKey(address.getIdentification());
        } else if (address.getDomainKey() == null) {
            address.setDomainKey(UUID.randomUUID().toString());
        }
        store(address, spaAddress.getDomainKey());
    }

    @Override
    public void deleteAddress(String addressKey) {
        erase(Address.class, addressKey);
    }

    /**
     * The address of the home account, or an empty one (without id) when there is none.
     */
    @Override
    public nl.raldarel.bics2.api.model.Address getSenderAddress(ELanguage language) {
        Address address = personalQueryService.getSenderAddress();
        return address == null ? new nl.raldarel.bics2.api.model.Address() : toSpa(address, language);
    }

    @Override
    public void saveDemoAddress() {
        // Keyed by its identification and stored with no previous key, so only an earlier row with
        // the same identification is erased.
        Address address = convertSpaToPersonal.createDemoAddress();
        address.setDomainKey(address.getIdentification());
        store(address, null);
    }

    /**
     * The HQL entity name is the class's simple name, so the mapped entity name must match it;
     * erased rows are left out and the rest ordered by primary key.
     */
    private <T extends PersonalEntity> List<T> listActive(Class<T> type) {
        return dataTx.getHibernateSession()
            .createQuery("from " + type.getSimpleName() + " where erased = false order by primaryKey", type)
            .list();
    }

    /**
     * Both erases run before save, so the bulk updates cannot flag the new entity; the first drops
     * any row with the new domain key, the second the row the SPA edited when its key differed. A
     * null previousKey matches no row, because SQL equality with null is never true.
     */
    private void store(PersonalEntity entity, String previousKey) {
        erase(entity.getClass(), entity.getDomainKey());
        erase(entity.getClass(), previousKey);
        dataTx.getHibernateSession().save(entity);
    }

    /**
     * Flags rows instead of deleting them; the erased = false condition leaves already erased rows
     * as they are, and executeUpdate runs at once in the current session.
     */
    private void erase(Class<?> type, String domainKey) {
        dataTx.getHibernateSession()
            .createQuery("update " + type.getSimpleName() + " set erased = true where domainKey = :key and erased = false")
            .setParameter("key", domainKey)
            .executeUpdate();
    }

    /**
     * Static, so it needs no controller state: enums are mapped by constant name, reference
     * entities become IdObjects in the language, and the code list becomes its raw value or null.
     * Weights and lengths pass through SpaParser into the tonne and metre fields of the SPA model.
     */
    public static nl.raldarel.bics2.api.model.Hull toSpa(Hull hull, ELanguage language) {
        return new nl.raldarel.bics2.api.model.Hull()
            .domainKey(hull.getDomainKey())
            .name(hull.getName())
            .identification(hull.getIdentification())
            .codeList(hull.getCodeList() == null ? null : hull.getCodeList().getRawValue())
            .callSign(hull.getCallSign())
            .type(toIdObject(hull.getType(), language))
            .mode(toSpa(hull.getMode(), ETransportMode.class))
            .transportSelection(toSpa(hull.getTransportSelection(), EHullTransportSelection.class))
            .fuelType(toSpa(hull.getFuelType(), EFuelType.class))
            .nationality(toIdObject(hull.getNationality(), language))
            .placeOfRegistration(toIdObject(hull.getPlaceOfRegistration(), language))
            .dateOfRegistration(SpaParser.toLocalDateString(hull.getDateOfRegistration()))
            .ownerAddress(toIdObject(hull.getOwnerAddress(), language))
            .doubleWalled(hull.getDoubleWalled())
            .cargoCapacityTn(SpaParser.kgToTonnes(hull.getCargoCapacityKg()))
            .deadWeightTn(SpaParser.kgToTonnes(hull.getDeadWeightKg()))
            .lengthM(SpaParser.cmToM(hull.getLengthCm()))
            .widthM(SpaParser.cmToM(hull.getWidthCm()))
            .heightM(SpaParser.cmToM(hull.getHeightCm()))
            .maxDraughtM(SpaParser.cmToM(hull.getMaxDraughtCm()))
            .lengthBowToBridgeM(SpaParser.cmToM(hull.getLengthBowToBridgeCm()));
    }

    /**
     * Unlike the hull mapping this needs the instance, because the country of birth is held as a
     * code and resolved through the reference query service before it becomes an IdObject;
     * purposes and functions become lists of SPA enums.
     */
    private nl.raldarel.bics2.api.model.Address toSpa(Address address, ELanguage language) {
        return new nl.raldarel.bics2.api.model.Address()
            .id(address.getPrimaryKey())
            .domainKey(address.getDomainKey())
            .purposes(toSpa(address.getPurposes(), EAddressPurpose.class))
            .selectedFunctions(toSpa(address.getFunctions(), EAddressFunction.class))
            .identification(address.getIdentification())
            .organization(address.getOrganization())
            .familyName(address.getFamilyName())
            .givenName(address.getGivenName())
            .gender(address.getGender())
            .dateOfBirth(SpaParser.toLocalDateString(address.getDateOfBirth()))
            .placeOfBirth(address.getPlaceOfBirth())
            .countryOfBirth(toIdObject(referenceQueryService.findCountryByCode(address.getCountryOfBirth()), language))
            .nationality(toIdObject(address.getNationality(), language))
            .rank(address.getRank())
            .identityCard(address.getIdentityCard())
            .passport(address.getPassport())
            .seamansBook(address.getSeamansBook())
            .vatNumber(address.getVatNumber())
            .street(address.getStreet())
            .zipCode(address.getZipCode())
            .city(address.getCity())
            .country(toIdObject(address.getCountry(), language))
            .phone(address.getTelephone())
            .telefax(address.getTelefax())
            .emailAddress(address.getEmailAddress())
            .ediMailbox(address.getEdiMailbox());
    }

    private static IdObject toIdObject(DomainEntity entity, ELanguage language) {
        return SpaReferenceObjectMapper.toIdObject(entity, language);
    }

    /**
     * The SPA twin of an enum constant, by name.
     */
    private static <E extends Enum<E>> E toSpa(Enum<?> value, Class<E> spaType) {
        // A null value stays null; a name the SPA enum lacks makes Enum.valueOf throw
        // IllegalArgumentException.
        return value == null ? null : Enum.valueOf(spaType, value.name());
    }

    private static <E extends Enum<E>> List<E> toSpa(Set<? extends Enum<?>> values, Class<E> spaType) {
        // The list follows the set's iteration order, each element mapped by name as above.
        return values.stream().map(value -> toSpa(value, spaType)).collect(Collectors.toList());
    }
}
