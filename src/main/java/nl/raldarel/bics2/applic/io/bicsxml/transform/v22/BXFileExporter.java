/*
 * Builds the document in one pass per call through a fresh inner Export, which numbers hulls and
 * addresses as it meets them. Hulls are built first, and their ids, keyed by the hull's domain
 * key, are what each good item looks up, so the convoy must be exported before the consignments.
 * Addresses are not written where they are met: hull owners, the invoice address and the persons'
 * addresses only reserve an id, and the address list is emitted last from those reservations in
 * first-met order. Names, locations and countries come from an ExportSupport built for the file's
 * language.
 */
package nl.raldarel.bics2.applic.io.bicsxml.transform.v22;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.bics.xml.v22.BXAddress;
import nl.bics.xml.v22.BXHull;
import nl.bics.xml.v22.BXMasterVoyage;
import nl.bics.xml.v22.ConsignmentType;
import nl.bics.xml.v22.ContainerInfoType;
import nl.bics.xml.v22.DangerousGoodType;
import nl.bics.xml.v22.GoodItemType;
import nl.bics.xml.v22.PersonType;
import nl.bics.xml.v22.WaypointType;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlException;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlFile;
import nl.raldarel.bics2.applic.io.bicsxml.file.EBXErrorCode;
import nl.raldarel.bics2.applic.io.bicsxml.file.EBicsXmlFormat;
import nl.raldarel.bics2.applic.io.bicsxml.transform.BXHelper;
import nl.raldarel.bics2.applic.io.bicsxml.transform.IBXFileExporter;
import nl.raldarel.bics2.applic.persistence.access.IFileQueryFacade;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.compound.CPConsignment;
import nl.raldarel.bics2.common.entity.compound.CPPersonExtension;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.Container;
import nl.raldarel.bics2.common.entity.file.Convoy;
import nl.raldarel.bics2.common.entity.file.EFileSelection;
import nl.raldarel.bics2.common.entity.file.GoodItem;
import nl.raldarel.bics2.common.entity.file.Person;
import nl.raldarel.bics2.common.entity.file.Vessel;
import nl.raldarel.bics2.common.entity.file.Waypoint;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.entity.refdata.DangerousGood;
import nl.raldarel.bics2.common.entity.refdata.PackingType;
import nl.raldarel.bics2.common.util.type.DateFormatConverter;

/**
 * Exports a stored file as a document of version 6.00, the counterpart of {@link BXFileImporter}:
 * the convoy's hulls, the voyage with its first and last waypoint as origin and destination, the
 * consignments and persons that the selections name, and every address these refer to. Names are
 * written in the file's reference language.
 */
public final class BXFileExporter implements IBXFileExporter<BXMasterVoyage> {
    /**
     * Shared by every export through its ExportSupport; also used directly to look up an address's
     * country of birth by its code.
     */
    private final IReferenceQueryService referenceQuery;
    private final IFileQueryFacade fileQueryFacade;

    public BXFileExporter(IReferenceQueryService referenceQuery, IFileQueryFacade fileQueryFacade) {
        this.referenceQuery = referenceQuery;
        this.fileQueryFacade = fileQueryFacade;
    }

    @Override
    public BicsXmlFile<BXMasterVoyage> createXmlFile(CPBicsFile file, EFileSelection[] selections) throws BicsXmlException {
        // A new Export per call, so hull and address ids start at 1 in each document and separate
        // calls share no numbering state.
        return new Export(file).create(selections);
    }

    /**
     * The state of one export: the ids given to hulls (by domain key) and to addresses.
     */
    private final class Export {
        private final CPBicsFile file;
        private final ExportSupport support;
        /**
         * Domain key to hull id; read by createGoodItem to point each good item at its hull.
         */
        private final Map<String, BigInteger> hullIds = new HashMap<>();
        /**
         * Linked so the address list is written in the order its ids were given: 1, 2, 3 and on.
         */
        private final Map<Address, BigInteger> addressIds = new LinkedHashMap<>();

        Export(CPBicsFile file) {
            this.file = file;
            // A file without a reference language is exported with English names.
            ELanguage language = MoreObjects.firstNonNull(file.entity().getReferenceLanguage(), ELanguage.EN);
            this.support = new ExportSupport(language, referenceQuery, fileQueryFacade);
        }

        BicsXmlFile<BXMasterVoyage> create(EFileSelection[] selections) throws BicsXmlException {
            CPCargoVoyage cpVoyage = file.getCPCargoVoyage();
            BXMasterVoyage root = new BXMasterVoyage();
            // The returned file reads its dossier id back from this root, so the two always match.
            root.setVersion(EBicsXmlFormat.V20.getVersion());
            root.setDossierID(BigInteger.valueOf(file.entity().getDossierId()));

            BXMasterVoyage.Hulls hulls = new BXMasterVoyage.Hulls();
            // Must run before the consignments: createGoodItem fails for any hull not yet in
            // hullIds.
            for (Vessel vessel : cpVoyage.getCPConvoy().getVessels()) {
                hulls.getHulls().add(createHull(vessel));
            }
            root.setHulls(hulls);

            BXMasterVoyage.Voyages.Voyage bxVoyage = createVoyage(cpVoyage);
            // Consignments are written only when CARGO or ALL is selected; selections of just
            // PERSONS leave the voyage without a Consignments element.
            if (BXHelper.isSelected(selections, EFileSelection.CARGO)) {
                BXMasterVoyage.Voyages.Voyage.Consignments consignments = new BXMasterVoyage.Voyages.Voyage.Consignments();
                for (CPConsignment consignment : cpVoyage.getConsignments()) {
                    consignments.getConsignment().add(createConsignment(consignment));
                }
                bxVoyage.setConsignments(consignments);
            }
            List<CPPersonExtension> personExtensions = cpVoyage.getCPPersonExtensions();
            // Only the first person extension is written, and only when PERSONS or ALL is selected
            // and at least one exists.
            if (BXHelper.isSelected(selections, EFileSelection.PERSONS) && !personExtensions.isEmpty()) {
                bxVoyage.setPersons(createPersons(personExtensions.get(0)));
            }
            BXMasterVoyage.Voyages voyages = new BXMasterVoyage.Voyages();
            voyages.getVoyages().add(bxVoyage);
            root.setVoyages(voyages);

            // Comes after hulls, voyage and persons because those steps fill addressIds; an
            // address first referred to after this point would get an id but no entry.
            BXMasterVoyage.Addresses addresses = new BXMasterVoyage.Addresses();
            // createAddress reserves no ids, which this loop needs: adding to the map inside
            // forEach would fail with a concurrent modification.
            addressIds.forEach((address, id) -> addresses.getAddresses().add(createAddress(address, id)));
            root.setAddresses(addresses);
            return new BicsXmlFile<>(EBicsXmlFormat.V20, root.getDossierID(), root);
        }

        private BXHull createHull(Vessel vessel) {
            Hull hull = vessel.getHull();
            // The id is taken before the put: the first hull gets 1, the second 2.
            BigInteger hullId = BigInteger.valueOf(hullIds.size() + 1L);
            hullIds.put(hull.getDomainKey(), hullId);

            BXHull bxHull = new BXHull();
            bxHull.setHullId(hullId);
            bxHull.setMainHull(vessel.isNameGiving());
            bxHull.setHullName(hull.getName());
            bxHull.setRegNrType(hull.getCodeList().getRawValue());
            bxHull.setRegNumber(hull.getIdentification());
            // Optional coded fields such as mode, hull type and fuel type are written as their raw
            // value or key and stay unset when null.
            bxHull.setMode(hull.getMode() == null ? null : hull.getMode().getRawValue());
            bxHull.setCallSign(hull.getCallSign());
            bxHull.setHullType(hull.getType() == null ? null : hull.getType().getDomainKey());
            // Owners are met first, so two hulls with different owners give those addresses ids 1
            // and 2, ahead of a distinct invoice address.
            bxHull.setOwnerId(getAddressId(hull.getOwnerAddress()));
            bxHull.setDeadWeight(hull.getDeadWeightKg() == null ? null : BigInteger.valueOf(hull.getDeadWeightKg()));
            // The cargo capacity in kg goes into the gross tonnage element; a missing value leaves
            // it unset.
            bxHull.setGrossTonnage(hull.getCargoCapacityKg() == null ? null : BigInteger.valueOf(hull.getCargoCapacityKg()));
            bxHull.setLength(hull.getLengthCm());
            bxHull.setWidth(hull.getWidthCm());
            bxHull.setMaxDraught(hull.getMaxDraughtCm());
            bxHull.setHeight(hull.getHeightCm());
            bxHull.setLengthBowToBridge(hull.getLengthBowToBridgeCm());
            bxHull.setDoubleWalled(hull.getDoubleWalled());
            bxHull.setNationality(support.createCountryType(hull.getNationality()));
            bxHull.setPlaceOfRegistration(support.createLocationType(hull.getPlaceOfRegistration()));
            bxHull.setDateOfRegistration(DateFormatConverter.toJavaDate(hull.getDateOfRegistration()));
            bxHull.setFuelType(hull.getFuelType() == null ? null : hull.getFuelType().getRawValue());
            return bxHull;
        }

        private BXMasterVoyage.Voyages.Voyage createVoyage(CPCargoVoyage cpVoyage) throws BicsXmlException {
            List<Waypoint> waypoints = cpVoyage.getWaypoints();
            // Origin and destination are the first and last waypoints, so fewer than two can't be
            // exported and the document is INVALID.
            if (waypoints.size() < 2) {
                throw new BicsXmlException(EBXErrorCode.INVALID, "a voyage needs an origin and a destination");
            }
            Waypoint origin = waypoints.get(0);
            Waypoint destination = waypoints.get(waypoints.size() - 1);
            CargoVoyage voyage = cpVoyage.entity();
            Convoy convoy = cpVoyage.getCPConvoy().entity();

            BXMasterVoyage.Voyages.Voyage.Transport transport = new BXMasterVoyage.Voyages.Voyage.Transport();
            transport.setOrigin(support.createLocationType(origin.getLocation()));
            transport.setDeparture(DateFormatConverter.toJavaTime(origin.getEtd()));
            transport.setDestination(support.createLocationType(destination.getLocation()));
            transport.setArrival(DateFormatConverter.toJavaTime(destination.getEta()));
            // A convoy without a type gets neither a type code nor a type name.
            if (convoy.getType() != null) {
                transport.setConvoyType(convoy.getType().getDomainKey());
                transport.setConvoyTypeName(support.getName(convoy.getType()));
            }
            transport.setLongFormation(convoy.isLongFormation());
            transport.setHazardousGoods(HazardousGoodsStatusConverter.create().reverse().convert(voyage.getHazardousGoodsStatus()));
            transport.setSignalling(voyage.getSignalling() == null ? null : voyage.getSignalling().name());
            // Only reserves the invoice address's id; the address itself is written at the end of
            // create.
            transport.setInvoiceAddressId(getAddressId(voyage.getInvoiceAddress()));

            BXMasterVoyage.Voyages.Voyage bxVoyage = new BXMasterVoyage.Voyages.Voyage();
            bxVoyage.setVoyageNumber(voyage.getNumber());
            bxVoyage.setTransport(transport);
            bxVoyage.setMessage(support.createMessage(voyage, true));
            BXMasterVoyage.Voyages.Voyage.Waypoints bxWaypoints = new BXMasterVoyage.Voyages.Voyage.Waypoints();
            // Only the waypoints between origin and destination: with four waypoints these are the
            // second and third, with exactly two the list is empty.
            for (Waypoint waypoint : waypoints.subList(1, waypoints.size() - 1)) {
                WaypointType bxWaypoint = new WaypointType();
                bxWaypoint.setLocation(support.createLocationType(waypoint.getLocation()));
                bxWaypoint.setETA(DateFormatConverter.toJavaTime(waypoint.getEta()));
                bxWaypoint.setETD(DateFormatConverter.toJavaTime(waypoint.getEtd()));
                bxWaypoints.getWaypoint().add(bxWaypoint);
            }
            bxVoyage.setWaypoints(bxWaypoints);
            return bxVoyage;
        }

        /**
         * Each good item is converted in turn, so one good item on a hull outside the convoy fails
         * the whole export.
         */
        private ConsignmentType createConsignment(CPConsignment consignment) throws BicsXmlException {
            ConsignmentType bxConsignment = new ConsignmentType();
            bxConsignment.setPortOfLoading(support.createLocationType(consignment.entity().getLoadingLocation()));
            bxConsignment.setPortOfDischarge(support.createLocationType(consignment.entity().getDischargeLocation()));
            for (GoodItem goodItem : consignment.getGoodItems()) {
                bxConsignment.getGoodItem().add(createGoodItem(goodItem));
            }
            return bxConsignment;
        }

        private GoodItemType createGoodItem(GoodItem goodItem) throws BicsXmlException {
            GoodItemType bxGoodItem = new GoodItemType();
            // Looks up by the hull's domain key, so the hull must be one of the convoy's vessels
            // exported above.
            BigInteger hullId = hullIds.get(goodItem.getHull().getDomainKey());
            if (hullId == null) {
                throw new BicsXmlException(EBXErrorCode.INVALID, "cargo on a hull outside the convoy: " + goodItem.getHull().getName());
            }
            bxGoodItem.setHullId(hullId);
            // A dangerous good carries its UN number, class, packing group and synonym; any other
            // good carries only its HS code. Both get a name in the export language.
            if (goodItem.isDangerousGood()) {
                DangerousGood good = goodItem.getDangerousGood();
                DangerousGoodType bxGood = new DangerousGoodType();
                bxGood.setUNNumber(good.getUnNumber());
                bxGood.setHazardClass(good.getHazardClass());
                bxGood.setPackingGroup(good.getPackingGroup());
                bxGood.setSynonym(support.getSynonym(good));
                bxGoodItem.setDangerousGood(bxGood);
                bxGoodItem.setGoodName(support.getName(good));
            } else {
                bxGoodItem.setHSCode(goodItem.getNonDangerousGood().getHsCode());
                bxGoodItem.setGoodName(support.getName(goodItem.getNonDangerousGood()));
            }
            bxGoodItem.setGrossWeight(goodItem.getGrossWeightKg());
            PackingType packingType = goodItem.getPackingType();
            // Packing type and container are optional and are left out when absent.
            if (packingType != null) {
                bxGoodItem.setPackingType(packingType.getDomainKey());
                bxGoodItem.setPackingTypeName(support.getName(packingType));
            }
            Container container = goodItem.getContainer();
            if (container != null) {
                ContainerInfoType bxContainer = new ContainerInfoType();
                bxContainer.setContainerNumber(container.getNumber());
                bxContainer.setContainerTypeId(container.getType().getDomainKey());
                bxContainer.setStowageLocation(container.getStowageLocation());
                bxGoodItem.setContainer(bxContainer);
            }
            return bxGoodItem;
        }

        private BXMasterVoyage.Voyages.Voyage.Persons createPersons(CPPersonExtension personExtension) {
            BXMasterVoyage.Voyages.Voyage.Persons bxPersons = new BXMasterVoyage.Voyages.Voyage.Persons();
            // The persons part carries its own message, built from the person extension rather
            // than the voyage.
            bxPersons.setMessage(support.createMessage(personExtension.entity(), true));
            for (Person person : personExtension.getPersons()) {
                PersonType bxPerson = new PersonType();
                // Reserves an id for the person's address; its details go into the address list,
                // not into the person element.
                bxPerson.setAddressId(getAddressId(person.getAddress()));
                // The function is written as its enum constant name; null stays unset.
                bxPerson.setFunction(person.getFunction() == null ? null : person.getFunction().name());
                bxPerson.setIdDocumentType(IdDocumentTypeConverter.create().reverse().convert(person.getIdDocumentType()));
                bxPersons.getPerson().add(bxPerson);
            }
            return bxPersons;
        }

        /**
         * Every address that the document refers to gets the next id, once.
         */
        private BigInteger getAddressId(Address address) {
            // No address means no id, so the referring element stays unset.
            if (address == null) {
                return null;
            }
            // size() is read before the new entry is added, so ids run 1, 2, 3 in first-met order,
            // and an address already in the map keeps its earlier id.
            return addressIds.computeIfAbsent(address, a -> BigInteger.valueOf(addressIds.size() + 1L));
        }

        /**
         * Called only from create, after every id has been reserved.
         */
        private BXAddress createAddress(Address address, BigInteger addressId) {
            BXAddress bxAddress = new BXAddress();
            bxAddress.setAddressId(addressId);
            bxAddress.setIdentification(address.getIdentification());
            bxAddress.setFunction(FunctionConverter.toInteger(ImmutableSet.copyOf(address.getFunctions())));
            bxAddress.setOrganisation(address.getOrganization());
            bxAddress.setFamilyName(address.getFamilyName());
            bxAddress.setGivenName(address.getGivenName());
            bxAddress.setGender(address.getGender());
            bxAddress.setRank(address.getRank());
            bxAddress.setStreet(address.getStreet());
            bxAddress.setPostalCode(address.getZipCode());
            bxAddress.setCity(address.getCity());
            bxAddress.setCountry(support.createCountryType(address.getCountry()));
            bxAddress.setNationality(support.createCountryType(address.getNationality()));
            bxAddress.setDateOfBirth(DateFormatConverter.toJavaDate(address.getDateOfBirth()));
            bxAddress.setPlaceOfBirth(address.getPlaceOfBirth());
            // The country of birth is kept as a code and is looked up in the reference data before
            // conversion; a missing code is skipped.
            if (address.getCountryOfBirth() != null) {
                bxAddress.setCountryOfBirth(support.createCountryType(referenceQuery.findCountryByCode(address.getCountryOfBirth())));
            }
            bxAddress.setPassport(address.getPassport());
            bxAddress.setIdentityCard(address.getIdentityCard());
            bxAddress.setSeamansBook(address.getSeamansBook());
            bxAddress.setPhone(address.getTelephone());
            bxAddress.setFax(address.getTelefax());
            bxAddress.setEMail(address.getEmailAddress());
            bxAddress.setEdiMailbox(address.getEdiMailbox());
            bxAddress.setVATNumber(address.getVatNumber());
            return bxAddress;
        }
    }
}
