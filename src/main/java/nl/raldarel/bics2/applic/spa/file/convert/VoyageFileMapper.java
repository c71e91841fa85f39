/*
 * toSpa reads a compound file into the API VoyageFile, naming reference data in the requested
 * language. fromSpa builds compound entities back, resolving reference data through
 * SpaToReferenceConverter and personal data through the domain entity resolver. Bad input surfaces
 * as ValidationException: unknown personal domain keys, unparsable waypoint dates, more than one
 * container on a good item, or a person without an address. Consignments find their vessel through
 * a hull number in both directions, via ordered hull keys in toSpa and a number-to-hull map in
 * fromSpa. fromSpa also derives the convoy's long formation and dimensions through the convoy
 * attribute resolver and recomputes the hazardous goods status.
 */
package nl.raldarel.bics2.applic.spa.file.convert;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.IdObject;
import nl.raldarel.bics2.api.model.VoyageFile;
import nl.raldarel.bics2.applic.common.IDomainEntityResolver;
import nl.raldarel.bics2.applic.convoy.IConvoyAttributeResolver;
import nl.raldarel.bics2.applic.spa.personal.SpaPersonalController;
import nl.raldarel.bics2.applic.spa.referencedata.SpaReferenceObjectMapper;
import nl.raldarel.bics2.applic.spa.referencedata.SpaToReferenceConverter;
import nl.raldarel.bics2.applic.spa.util.SpaParser;
import nl.raldarel.bics2.applic.validation.AMValidator;
import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.convoy.ConvoyDimensions;
import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.compound.CPConsignment;
import nl.raldarel.bics2.common.entity.compound.CPConvoy;
import nl.raldarel.bics2.common.entity.compound.CPPersonExtension;
import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.Consignment;
import nl.raldarel.bics2.common.entity.file.Container;
import nl.raldarel.bics2.common.entity.file.Convoy;
import nl.raldarel.bics2.common.entity.file.EHazardousGoodsStatus;
import nl.raldarel.bics2.common.entity.file.EIdDocumentType;
import nl.raldarel.bics2.common.entity.file.GoodItem;
import nl.raldarel.bics2.common.entity.file.Person;
import nl.raldarel.bics2.common.entity.file.PersonExtension;
import nl.raldarel.bics2.common.entity.file.Vessel;
import nl.raldarel.bics2.common.entity.file.Waypoint;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.personal.EAddressFunction;
import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.entity.personal.PersonalEntity;
import nl.raldarel.bics2.common.entity.refdata.ContainerType;
import nl.raldarel.bics2.common.entity.refdata.DangerousGood;
import nl.raldarel.bics2.common.entity.refdata.NonDangerousGood;
import nl.raldarel.bics2.common.entity.refdata.PackingType;
import nl.raldarel.bics2.common.entity.refdata.VesselType;
import nl.raldarel.bics2.common.entity.voyage.ESignalling;

import org.joda.time.DateTime;

/**
 * Maps a voyage file between the SPA and its compound entities. A save makes the file's vessels, waypoints,
 * consignments and persons anew, so the SPA gets no ids for them. A vessel's hull number is its place in the convoy
 * (the name-giving vessel first) unless the SPA gives one; a consignment's goods are on the hull of the vessel with
 * the consignment's hull number. A person is an address of the personal data, named by its domain key.
 */
public final class VoyageFileMapper {

    private final IDomainEntityResolver domainEntityResolver;
    private final SpaToReferenceConverter referenceConverter;
    private final IConvoyAttributeResolver convoyAttributeResolver;

    public VoyageFileMapper(IDomainEntityResolver domainEntityResolver,
            IConvoyAttributeResolver convoyAttributeResolver) {
        this.domainEntityResolver = domainEntityResolver;
        this.referenceConverter = new SpaToReferenceConverter(domainEntityResolver);
        this.convoyAttributeResolver = convoyAttributeResolver;
    }

    /**
     * An empty voyage file with an origin and a destination to fill in.
     */
    public static VoyageFile newVoyageFile() {
        return new VoyageFile().id(0).addWaypointsItem(new nl.raldarel.bics2.api.model.Waypoint())
            .addWaypointsItem(new nl.raldarel.bics2.api.model.Waypoint());
    }

    public static VoyageFile toSpa(CPBicsFile file, ELanguage language) {
        CPCargoVoyage cpVoyage = file.getCPCargoVoyage();
        CargoVoyage voyage = cpVoyage.entity();
        // The dossier id becomes the SPA id, and an absent signalling stays null instead of being
        // mapped.
        VoyageFile spa = new VoyageFile().id(file.entity().getDossierId()).name(file.entity().getName())
            .voyageNumber(voyage.getNumber())
            .signalling(voyage.getSignalling() == null ? null : SignallingMapper.toSpa(voyage.getSignalling()));

        // Hull keys in vessel order; a vessel's hull number is its index plus one, which the
        // consignments below use to find their vessel.
        List<String> hullKeys = new ArrayList<>();
        CPConvoy convoy = cpVoyage.getCPConvoy();
        // Without a convoy no vessels are listed and hullKeys stays empty, so every consignment
        // with good items gets hull number 0.
        if (convoy != null) {
            spa.convoyType(idObject(convoy.entity().getType(), language)).longFormation(convoy.entity().isLongFormation());
            List<Vessel> vessels = new ArrayList<>(convoy.getVessels());
            // Comparing on !isNameGiving puts false, the name-giving vessel, first, and List.sort
            // is stable, so the other vessels keep the convoy's order. Example: vessels B, A, C
            // with A name-giving become A, B, C with hull numbers 1, 2, 3.
            vessels.sort(Comparator.comparing(vessel -> !vessel.isNameGiving()));
            for (Vessel vessel : vessels) {
                hullKeys.add(key(vessel.getHull()));
                // hullKeys.size() after the add is the 1-based position; a vessel without a hull
                // still takes a place, with a null key.
                spa.addVesselsItem(new nl.raldarel.bics2.api.model.Vessel().hullNumber(hullKeys.size())
                    .hull(vessel.getHull() == null ? null : SpaPersonalController.toSpa(vessel.getHull(), language))
                    .draughtM(SpaParser.cmToM(vessel.getDraughtCm())));
            }
        }
        // Arrival and departure are each split into a date string and a time string.
        for (Waypoint waypoint : cpVoyage.getWaypoints()) {
            spa.addWaypointsItem(new nl.raldarel.bics2.api.model.Waypoint()
                .location(idObject(waypoint.getLocation(), language))
                .arrivalDate(SpaParser.toDateString(waypoint.getEta()))
                .arrivalTime(SpaParser.toTimeString(waypoint.getEta()))
                .departureDate(SpaParser.toDateString(waypoint.getEtd()))
                .departureTime(SpaParser.toTimeString(waypoint.getEtd())));
        }
        for (CPConsignment consignment : cpVoyage.getConsignments()) {
            spa.addConsignmentsItem(toSpa(consignment, hullKeys, language));
        }
        // Persons of all extensions go into one flat list.
        for (CPPersonExtension extension : cpVoyage.getCPPersonExtensions()) {
            for (Person person : extension.getPersons()) {
                spa.addPersonsItem(toSpa(person, language));
            }
        }
        return spa;
    }

    private static nl.raldarel.bics2.api.model.Consignment toSpa(CPConsignment cpConsignment, List<String> hullKeys,
            ELanguage language) {
        Consignment consignment = cpConsignment.entity();
        nl.raldarel.bics2.api.model.Consignment spa = new nl.raldarel.bics2.api.model.Consignment()
            .loadingLocation(idObject(consignment.getLoadingLocation(), language))
            .dischargeLocation(idObject(consignment.getDischargeLocation(), language));
        for (GoodItem goodItem : cpConsignment.getGoodItems()) {
            // Set once per good item, so the last item's hull wins and a consignment without items
            // gets no hull number. A hull key not among the vessels gives indexOf -1, hence hull
            // number 0.
            spa.hullNumber(hullKeys.indexOf(key(goodItem.getHull())) + 1);
            Container container = goodItem.getContainer();
            // A good item holds at most one container, so the SPA gets an empty list or a list of
            // one.
            List<nl.raldarel.bics2.api.model.Container> containers = container == null ? List.of()
                : List.of(new nl.raldarel.bics2.api.model.Container().containerNumber(container.getNumber())
                    .containerType(idObject(container.getType(), language))
                    .stowageLocation(container.getStowageLocation()));
            spa.addGoodItemsItem(new nl.raldarel.bics2.api.model.GoodItem().isDangerous(goodItem.isDangerousGood())
                .good(idObject(goodItem.isDangerousGood() ? goodItem.getDangerousGood() : goodItem.getNonDangerousGood(),
                    language))
                .weightTn(SpaParser.kgToTonnes(goodItem.getGrossWeightKg()))
                .packingType(idObject(goodItem.getPackingType(), language))
                .numberOfPackages(goodItem.getNumberOfPackages())
                .limitedOrExceptedQuantity(goodItem.isLimitedOrExceptedQuantity()).containers(containers));
        }
        return spa;
    }

    private static nl.raldarel.bics2.api.model.Person toSpa(Person person, ELanguage language) {
        Address address = person.getAddress();
        EIdDocumentType documentType = person.getIdDocumentType();
        // The document number is read from the address field matching the document type; any other
        // type, or no type, gives null.
        String documentNumber = documentType == null ? null : switch (documentType) {
            case PASSPORT -> address.getPassport();
            case SEAMANCARD -> address.getSeamansBook();
            case EUROIDCARD -> address.getIdentityCard();
            default -> null;
        };
        // All person data but function and document type comes from the address; the function
        // crosses enums by name.
        return new nl.raldarel.bics2.api.model.Person().domainKey(address.getDomainKey())
            .function(person.getFunction() == null ? null
                : nl.raldarel.bics2.api.model.EAddressFunction.valueOf(person.getFunction().name()))
            .familyName(address.getFamilyName()).givenName(address.getGivenName()).gender(address.getGender())
            .dateOfBirth(SpaParser.toLocalDateString(address.getDateOfBirth()))
            .nationality(idObject(address.getNationality(), language))
            .idDocumentType(documentType == null ? null : documentType.name()).idDocumentNumber(documentNumber);
    }

    /**
     * The file as the SPA sends it, on the stored file when it has one.
     */
    public CPBicsFile fromSpa(VoyageFile spa, CPBicsFile stored) throws ValidationException {
        // With a stored file its entities are changed in place; otherwise a new file and a voyage
        // with a new convoy are made.
        BicsFile file = stored == null ? new BicsFile() : stored.entity();
        CargoVoyage voyage = stored == null ? new CargoVoyage(file, new Convoy()) : stored.getCPCargoVoyage().entity();
        file.setName(spa.getName());
        voyage.setNumber(spa.getVoyageNumber());
        voyage.setSignalling(spa.getSignalling() == null ? null : ESignalling.valueOf(spa.getSignalling().name()));

        Convoy convoy = voyage.getConvoy();
        // Maps each hull number to its hull: the SPA's number when given, else the vessel's
        // 1-based position. Example: three vessels where only the second says 5 give keys 1, 5 and
        // 3; a repeated number keeps the later hull.
        Map<Integer, Hull> hulls = new HashMap<>();
        List<Vessel> vessels = new ArrayList<>();
        for (nl.raldarel.bics2.api.model.Vessel spaVessel : spa.getVessels()) {
            // A vessel without a hull key gets a null hull; a key that does not resolve throws
            // UNKNOWN_DOMAIN_KEY.
            Hull hull = personal(Hull.class, spaVessel.getHull() == null ? null : spaVessel.getHull().getDomainKey());
            // Only the first vessel of the SPA list is name-giving, matching the order in which
            // toSpa writes them.
            Vessel vessel = new Vessel(convoy, hull, vessels.isEmpty());
            vessel.setDraughtCm(SpaParser.mToCm(spaVessel.getDraughtM()));
            vessels.add(vessel);
            hulls.put(spaVessel.getHullNumber() == null ? vessels.size() : spaVessel.getHullNumber(), hull);
        }
        // A null long-formation flag counts as false.
        setConvoy(convoy, referenceConverter.getVesselType(spa.getConvoyType()),
            Boolean.TRUE.equals(spa.getLongFormation()), vessels);

        List<Waypoint> waypoints = new ArrayList<>();
        for (nl.raldarel.bics2.api.model.Waypoint spaWaypoint : spa.getWaypoints()) {
            // Each waypoint's sequence is its index in the SPA list, starting at 0.
            Waypoint waypoint = new Waypoint(file, waypoints.size());
            waypoint.setLocation(referenceConverter.getLocation(spaWaypoint.getLocation()));
            waypoint.setEta(dateTime(spaWaypoint.getArrivalDate(), spaWaypoint.getArrivalTime()));
            waypoint.setEtd(dateTime(spaWaypoint.getDepartureDate(), spaWaypoint.getDepartureTime()));
            waypoints.add(waypoint);
        }

        List<CPConsignment> consignments = new ArrayList<>();
        for (nl.raldarel.bics2.api.model.Consignment spaConsignment : spa.getConsignments()) {
            // A hull number that is null or names no vessel yields a null hull for all of the
            // consignment's good items.
            consignments.add(fromSpa(new Consignment(file), spaConsignment, hulls.get(spaConsignment.getHullNumber())));
        }
        // Any dangerous good item in any consignment marks dangerous goods on board; no items at
        // all count as none on board.
        boolean dangerous = consignments.stream().flatMap(c -> c.getGoodItems().stream())
            .anyMatch(GoodItem::isDangerousGood);
        voyage.setHazardousGoodsStatus(dangerous ? EHazardousGoodsStatus.DANGEROUS_GOODS_ON_BOARD
            : EHazardousGoodsStatus.NO_DANGEROUS_GOODS_ON_BOARD);

        // The person extensions are built last, from the stored file when there is one.
        return new CPBicsFile(file, new CPCargoVoyage(voyage, new CPConvoy(convoy, vessels), waypoints, consignments,
            fromSpa(voyage, spa.getPersons(), stored)));
    }

    private void setConvoy(Convoy convoy, VesselType type, boolean longFormation, List<Vessel> vessels) {
        convoy.setType(type);
        // Long formation holds only with a type, a request for it, and the resolver allowing it
        // for that type's key.
        convoy.setLongFormation(
            type != null && longFormation && convoyAttributeResolver.isLongFormationPossible(type.getDomainKey()));
        List<ConvoyDimensions> dimensions = vessels.stream().map(VoyageFileMapper::dimensions)
            .collect(Collectors.toList());
        // The name-giving vessel is first in the list; with no vessels its dimensions are all
        // null.
        ConvoyDimensions nameGiving = dimensions.isEmpty() ? new ConvoyDimensions(null, null, null, null)
            : dimensions.get(0);
        // Without a type the convoy takes the name-giving vessel's dimensions alone. Otherwise the
        // resolver combines them with the others: subList(min(1, size), size) is empty for zero or
        // one vessel and holds vessels 2 and 3 for three.
        convoy.setDimensions(type == null ? nameGiving : convoyAttributeResolver.getConvoyDimensions(type.getDomainKey(),
            nameGiving, dimensions.subList(Math.min(1, dimensions.size()), dimensions.size()), convoy.isLongFormation()));
    }

    /**
     * The hull's dimensions with the vessel's draught, or the hull's maximum draught when the vessel has none.
     */
    private static ConvoyDimensions dimensions(Vessel vessel) {
        Hull hull = vessel.getHull();
        if (hull == null) {
            // Without a hull only the vessel's draught is known.
            return new ConvoyDimensions(null, null, vessel.getDraughtCm(), null);
        }
        return new ConvoyDimensions(hull.getLengthCm(), hull.getWidthCm(),
            vessel.getDraughtCm() != null ? vessel.getDraughtCm() : hull.getMaxDraughtCm(), hull.getHeightCm());
    }

    private CPConsignment fromSpa(Consignment consignment, nl.raldarel.bics2.api.model.Consignment spa, Hull hull)
            throws ValidationException {
        consignment.setLoadingLocation(referenceConverter.getLocation(spa.getLoadingLocation()));
        consignment.setDischargeLocation(referenceConverter.getLocation(spa.getDischargeLocation()));
        List<GoodItem> goodItems = new ArrayList<>();
        for (nl.raldarel.bics2.api.model.GoodItem spaGood : spa.getGoodItems()) {
            GoodItem goodItem = new GoodItem(consignment);
            goodItem.setHull(hull);
            // A null dangerous flag counts as not dangerous.
            if (Boolean.TRUE.equals(spaGood.getIsDangerous())) {
                goodItem.setDangerousGood(referenceConverter.getReferenceEntity(DangerousGood.class, spaGood.getGood()));
            } else {
                goodItem.setNonDangerousGood(
                    referenceConverter.getReferenceEntity(NonDangerousGood.class, spaGood.getGood()));
            }
            Long weightKg = SpaParser.tonnesToKg(spaGood.getWeightTn());
            // A missing weight is stored as 0 kg.
            goodItem.setGrossWeightKg(weightKg == null ? 0 : weightKg);
            goodItem.setPackingType(referenceConverter.getReferenceEntity(PackingType.class, spaGood.getPackingType()));
            goodItem.setNumberOfPackages(spaGood.getNumberOfPackages());
            goodItem.setLimitedOrExceptedQuantity(Boolean.TRUE.equals(spaGood.getLimitedOrExceptedQuantity()));
            goodItem.setContainer(fromSpa(spaGood.getContainers()));
            goodItems.add(goodItem);
        }
        return new CPConsignment(consignment, goodItems);
    }

    /**
     * A good item is in one container at most.
     */
    private Container fromSpa(List<nl.raldarel.bics2.api.model.Container> containers) throws ValidationException {
        if (containers == null || containers.isEmpty()) {
            return null;
        }
        if (containers.size() > 1) {
            // More than one container refuses the whole save with INVALID_FIELD_VALUE on
            // containers.
            throw new ValidationException(EAMError.INVALID_FIELD_VALUE, "containers");
        }
        nl.raldarel.bics2.api.model.Container container = containers.get(0);
        return new Container(container.getContainerNumber(), container.getStowageLocation(),
            referenceConverter.getReferenceEntity(ContainerType.class, container.getContainerType()));
    }

    /**
     * The voyage keeps its person extension, unless it has no persons and was never reported.
     */
    private List<CPPersonExtension> fromSpa(CargoVoyage voyage, List<nl.raldarel.bics2.api.model.Person> spaPersons,
            CPBicsFile stored) throws ValidationException {
        // Only the first stored extension is reused; without one a new extension for this voyage
        // is made.
        List<CPPersonExtension> storedExtensions = stored == null ? List.of()
            : stored.getCPCargoVoyage().getCPPersonExtensions();
        PersonExtension extension = storedExtensions.isEmpty() ? new PersonExtension(voyage)
            : storedExtensions.get(0).entity();
        List<CPPersonExtension> extensions = new ArrayList<>();
        if (spaPersons.isEmpty() && extension.getOperationalStatus().getValue().isPlanned()) {
            return extensions;
        }
        // Reaching this point with no persons still returns the extension, with an empty person
        // list, so it stays on the voyage.
        List<Person> persons = new ArrayList<>();
        for (nl.raldarel.bics2.api.model.Person spaPerson : spaPersons) {
            // An empty address key makes personal return null and fails here with
            // REQUIRED_FIELD_MISSING; an unknown key already fails inside personal with
            // UNKNOWN_DOMAIN_KEY.
            Person person = new Person(extension, AMValidator.checkPresent(personal(Address.class,
                spaPerson.getDomainKey()), EAMError.REQUIRED_FIELD_MISSING, "persons"));
            person.setFunction(spaPerson.getFunction() == null ? null
                : EAddressFunction.valueOf(spaPerson.getFunction().name()));
            // An empty or null document type becomes null; any other string must be an
            // EIdDocumentType constant name, or valueOf throws.
            person.setIdDocumentType(Strings.isNullOrEmpty(spaPerson.getIdDocumentType()) ? null
                : EIdDocumentType.valueOf(spaPerson.getIdDocumentType()));
            persons.add(person);
        }
        extensions.add(new CPPersonExtension(extension, persons));
        return extensions;
    }

    /**
     * Optional lookup: a null or empty key gives null, and any other key must resolve or
     * UNKNOWN_DOMAIN_KEY is thrown with the type's simple name and the key.
     */
    private <P extends PersonalEntity> P personal(Class<P> type, String domainKey) throws ValidationException {
        if (Strings.isNullOrEmpty(domainKey)) {
            return null;
        }
        return AMValidator.checkPresent(domainEntityResolver.findPersonalEntityByDomainKey(type, domainKey),
            EAMError.UNKNOWN_DOMAIN_KEY, type.getSimpleName(), domainKey);
    }

    private static DateTime dateTime(String date, String time) throws ValidationException {
        try {
            // Empty strings are treated as absent, and a parse failure raised as
            // IllegalArgumentException becomes INVALID_FIELD_VALUE on waypoints.
            return SpaParser.fromDateAndTimeString(Strings.emptyToNull(date), Strings.emptyToNull(time));
        } catch (IllegalArgumentException e) {
            throw new ValidationException(EAMError.INVALID_FIELD_VALUE, "waypoints");
        }
    }

    private static IdObject idObject(DomainEntity entity, ELanguage language) {
        return SpaReferenceObjectMapper.toIdObject(entity, language);
    }

    /**
     * Null-safe domain key, so vessels without a hull compare as null in hullKeys.
     */
    private static String key(DomainEntity entity) {
        return entity == null ? null : entity.getDomainKey();
    }
}
