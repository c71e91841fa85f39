/*
 * Turns a parsed voyage document into a CPBicsFile compound, either new or written over an
 * existing file's voyage entities. The steps run in a fixed order: addresses, then hulls, then the
 * voyage fields, convoy, consignments, persons and waypoints. Addresses come first because the
 * hull importer, the invoice address and every person resolve addresses by ID through the same
 * AddressImporter. Hulls come before the convoy and the good items because both look hulls up by
 * ID in the HullImporter. Each reference code is resolved through checkPresent with a message
 * naming what was not found, so a missing code stops the whole import as a BicsXmlException.
 */
package nl.raldarel.bics2.applic.io.bicsxml.transform.v22;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import nl.bics.xml.v22.BXAddress;
import nl.bics.xml.v22.BXHull;
import nl.bics.xml.v22.BXMasterVoyage;
import nl.bics.xml.v22.ConsignmentType;
import nl.bics.xml.v22.ContainerInfoType;
import nl.bics.xml.v22.DangerousGoodType;
import nl.bics.xml.v22.GoodItemType;
import nl.bics.xml.v22.LocationType;
import nl.bics.xml.v22.MessageType;
import nl.bics.xml.v22.PersonType;
import nl.bics.xml.v22.WaypointType;
import nl.raldarel.bics2.applic.io.IImportQueryService;
import nl.raldarel.bics2.applic.io.PersonalDataImporter;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlException;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlFile;
import nl.raldarel.bics2.applic.io.bicsxml.file.EBXErrorCode;
import nl.raldarel.bics2.applic.io.bicsxml.transform.BXHelper;
import nl.raldarel.bics2.applic.io.bicsxml.transform.BXImportHelper;
import nl.raldarel.bics2.applic.io.bicsxml.transform.IBXFileImporter;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.access.reference.EVesselType;
import nl.raldarel.bics2.common.config.VesselTypeConfig;
import nl.raldarel.bics2.common.config.VesselTypeConfigEntry;
import nl.raldarel.bics2.common.convoy.ConvoyDimensions;
import nl.raldarel.bics2.common.convoy.ConvoyDimensionsCalculator;
import nl.raldarel.bics2.common.convoy.UnsupportedConvoyTypeException;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.compound.CPConsignment;
import nl.raldarel.bics2.common.entity.compound.CPConvoy;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.compound.CPPersonExtension;
import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.Consignment;
import nl.raldarel.bics2.common.entity.file.Container;
import nl.raldarel.bics2.common.entity.file.Convoy;
import nl.raldarel.bics2.common.entity.file.EFileSelection;
import nl.raldarel.bics2.common.entity.file.GoodItem;
import nl.raldarel.bics2.common.entity.file.Person;
import nl.raldarel.bics2.common.entity.file.PersonExtension;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.file.Vessel;
import nl.raldarel.bics2.common.entity.file.Waypoint;
import nl.raldarel.bics2.common.entity.personal.EAddressFunction;
import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.entity.refdata.ContainerType;
import nl.raldarel.bics2.common.entity.refdata.DangerousGoodMatch;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.raldarel.bics2.common.entity.refdata.VesselType;
import nl.raldarel.bics2.common.entity.voyage.ESignalling;
import nl.raldarel.bics2.common.util.type.DateFormatConverter;

/**
 * Imports a document of version 6.00. Its addresses and hulls are stored as personal data; its one
 * voyage becomes the file's voyage, with a convoy of all the document's hulls (the main hull gives
 * the name) and the waypoints from origin to destination. Consignments and persons are taken over
 * when the selections name them; otherwise an updated file keeps its own.
 */
public final class BXFileImporter implements IBXFileImporter {
    /**
     * Handed to the AddressImporter and HullImporter that each call to importFile creates, so
     * personal data from one document goes through one instance.
     */
    private final PersonalDataImporter personalDataImporter;
    private final IImportQueryService referenceQueryService;
    private final ConvoyDimensionsCalculator dimensionsCalculator;
    private final IConfigQueryService configService;

    public BXFileImporter(PersonalDataImporter personalDataImporter, IImportQueryService referenceQueryService,
            ConvoyDimensionsCalculator dimensionsCalculator, IConfigQueryService configService) {
        this.personalDataImporter = personalDataImporter;
        this.referenceQueryService = referenceQueryService;
        this.dimensionsCalculator = dimensionsCalculator;
        this.configService = configService;
    }

    @Override
    public CPBicsFile importFile(BicsXmlFile<?> document, CPBicsFile existingFile, EFileSelection[] selections)
            throws BicsXmlException {
        // The cast requires the document's root to be a BXMasterVoyage; any other root type fails
        // here with a ClassCastException.
        BXMasterVoyage root = (BXMasterVoyage) document.getRoot();
        // The null check runs first through short-circuiting, so a document without a voyages
        // element is rejected here instead of throwing a NullPointerException; zero voyages or two
        // or more are rejected too.
        BXImportHelper.checkCondition(root.getVoyages() != null && root.getVoyages().getVoyages().size() == 1,
                "a document holds one voyage");
        BXMasterVoyage.Voyages.Voyage bxVoyage = root.getVoyages().getVoyages().get(0);

        // The imported addresses stay in this importer by their document IDs, and later lookups of
        // hull, invoice and person addresses depend on them.
        AddressImporter addressImporter = new AddressImporter(personalDataImporter, referenceQueryService);
        if (root.getAddresses() != null) {
            for (BXAddress bxAddress : root.getAddresses().getAddresses()) {
                addressImporter.importAddress(bxAddress);
            }
        }
        HullImporter hullImporter = new HullImporter(personalDataImporter, referenceQueryService, addressImporter);
        // A missing hulls element counts as no hulls, which then fails the main-hull check below.
        List<BXHull> bxHulls = root.getHulls() == null ? List.of() : root.getHulls().getHulls();
        for (BXHull bxHull : bxHulls) {
            hullImporter.importHull(bxHull);
        }
        // Checked before any entity is created or changed, so a document without a hull marked as
        // main leaves an existing file untouched.
        BXImportHelper.checkCondition(hullImporter.getMainHull() != null, "missing main hull");

        // A new file gets a fresh BicsFile and a voyage with an empty Convoy; an update reuses the
        // existing entities, so the setters below write over their values in place.
        BicsFile file = existingFile == null ? new BicsFile() : existingFile.entity();
        CargoVoyage voyage = existingFile == null ? new CargoVoyage(file, new Convoy())
                : existingFile.getCPCargoVoyage().entity();
        BXMasterVoyage.Voyages.Voyage.Transport transport = bxVoyage.getTransport();
        voyage.setNumber(bxVoyage.getVoyageNumber());
        voyage.setHazardousGoodsStatus(HazardousGoodsStatusConverter.create().convert(transport.getHazardousGoods()));
        // ESignalling.valueOf needs the exact constant name and throws IllegalArgumentException
        // for any other text; an absent value clears the signalling.
        voyage.setSignalling(transport.getSignalling() == null ? null : ESignalling.valueOf(transport.getSignalling()));
        voyage.setInvoiceAddress(addressImporter.getAddress(transport.getInvoiceAddressId(), "unknown invoice address ID"));
        importMessage(voyage, bxVoyage.getMessage());

        // Works on the voyage's own convoy entity, so on an update its type, formation and
        // dimensions are replaced and its vessel list is rebuilt from the document's hulls.
        CPConvoy convoy = importConvoy(voyage.getConvoy(), transport, bxHulls, hullImporter);
        // With CARGO selected the document's consignments replace everything; otherwise an update
        // keeps its consignments and a new file gets an empty list. Persons below follow the same
        // rule with PERSONS.
        List<CPConsignment> consignments = BXHelper.isSelected(selections, EFileSelection.CARGO)
                ? importConsignments(file, bxVoyage, hullImporter)
                : existingFile == null ? new ArrayList<>() : existingFile.getCPCargoVoyage().getConsignments();
        List<CPPersonExtension> personExtensions = BXHelper.isSelected(selections, EFileSelection.PERSONS)
                ? importPersons(voyage, bxVoyage, existingFile, addressImporter)
                : existingFile == null ? new ArrayList<>() : existingFile.getCPCargoVoyage().getCPPersonExtensions();
        // Waypoints are rebuilt from the document on every import, whatever the selections.
        return new CPBicsFile(file, new CPCargoVoyage(voyage, convoy, importWaypoints(file, bxVoyage), consignments,
                personExtensions));
    }

    /**
     * Shared by the voyage and the person extension through ReportingUnitEntity. A null message
     * changes nothing, and each part is set only when the document carries it, so an absent part
     * keeps the unit's current value.
     */
    private void importMessage(ReportingUnitEntity reportingUnit, MessageType message) throws BicsXmlException {
        if (message == null) {
            return;
        }
        String reportingPointCode = message.getReportingPointCode();
        if (reportingPointCode != null) {
            reportingUnit.setFirstReportingPoint(BXImportHelper.checkPresent(
                    referenceQueryService.findReportingPointByTrafficCenter(reportingPointCode),
                    "unknown reporting point", reportingPointCode));
        }
        if (message.getExtraReceivers() != null) {
            // A new ArrayList is filled, so the entity does not hold the document's own receiver
            // list.
            reportingUnit.setCcEmailAddresses(new ArrayList<>(message.getExtraReceivers().getReceivers()));
        }
    }

    /**
     * A convoy without a type has the dimensions of its main hull.
     */
    private CPConvoy importConvoy(Convoy convoy, BXMasterVoyage.Voyages.Voyage.Transport transport, List<BXHull> bxHulls,
            HullImporter hullImporter) throws BicsXmlException {
        List<Vessel> vessels = new ArrayList<>();
        ConvoyDimensions mainDimensions = null;
        List<ConvoyDimensions> otherDimensions = new ArrayList<>();
        // Every hull becomes a vessel carrying its main flag. If more than one hull is marked
        // main, the last one's dimensions become the main dimensions.
        for (BXHull bxHull : bxHulls) {
            vessels.add(new Vessel(convoy, hullImporter.getHull(bxHull.getHullId()), bxHull.isMainHull()));
            ConvoyDimensions dimensions = new ConvoyDimensions(bxHull.getLength(), bxHull.getWidth(),
                    bxHull.getMaxDraught(), bxHull.getHeight());
            if (bxHull.isMainHull()) {
                mainDimensions = dimensions;
            } else {
                otherDimensions.add(dimensions);
            }
        }

        VesselType type = null;
        // The convoy type is optional; a given code must match a vessel type by its UN Rec 28
        // code.
        String typeCode = transport.getConvoyType();
        if (typeCode != null) {
            type = BXImportHelper.checkPresent(referenceQueryService.findVesselTypeByUNRec28(typeCode),
                    "unknown convoy type", typeCode);
        }
        convoy.setType(type);
        // isLongFormation can return null; Boolean.TRUE.equals turns null into false.
        convoy.setLongFormation(Boolean.TRUE.equals(transport.isLongFormation()));
        // Without a type the main hull's dimensions are used unchanged; with a type the calculator
        // combines the main and other hull dimensions for that code and formation.
        if (type == null) {
            convoy.setDimensions(mainDimensions);
        } else {
            try {
                convoy.setDimensions(dimensionsCalculator.computeConvoyDimensions(typeCode, mainDimensions,
                        otherDimensions, convoy.isLongFormation()));
            } catch (UnsupportedConvoyTypeException e) {
                // A type found in the reference data that the calculator cannot handle becomes an
                // INVALID import error that keeps the cause.
                throw new BicsXmlException(EBXErrorCode.INVALID, "unsupported convoy type: " + typeCode, e);
            }
        }
        return new CPConvoy(convoy, vessels);
    }

    private List<Waypoint> importWaypoints(BicsFile file, BXMasterVoyage.Voyages.Voyage bxVoyage) throws BicsXmlException {
        BXMasterVoyage.Voyages.Voyage.Transport transport = bxVoyage.getTransport();
        // Positions follow list order: the origin is 0 with the departure as ETD, then the
        // intermediate waypoints, then the destination with the arrival as ETA. With two
        // intermediate waypoints the positions are 0, 1, 2 and 3, because waypoints.size() before
        // each add is the next position.
        List<Waypoint> waypoints = new ArrayList<>();
        waypoints.add(createWaypoint(file, 0, transport.getOrigin(), null, transport.getDeparture()));
        if (bxVoyage.getWaypoints() != null) {
            for (WaypointType bxWaypoint : bxVoyage.getWaypoints().getWaypoint()) {
                waypoints.add(createWaypoint(file, waypoints.size(), bxWaypoint.getLocation(), bxWaypoint.getETA(),
                        bxWaypoint.getETD()));
            }
        }
        waypoints.add(createWaypoint(file, waypoints.size(), transport.getDestination(), transport.getArrival(), null));
        return waypoints;
    }

    private Waypoint createWaypoint(BicsFile file, int position, LocationType location, ZonedDateTime eta,
            ZonedDateTime etd) throws BicsXmlException {
        Waypoint waypoint = new Waypoint(file, position);
        waypoint.setLocation(findLocation(location));
        waypoint.setEta(DateFormatConverter.toJodaTime(eta));
        waypoint.setEtd(DateFormatConverter.toJodaTime(etd));
        return waypoint;
    }

    private Location findLocation(LocationType location) throws BicsXmlException {
        // A missing location gives a waypoint or consignment port without a location instead of an
        // error.
        if (location == null) {
            return null;
        }
        String code = location.getLocationCode();
        return BXImportHelper.checkPresent(referenceQueryService.findLocationBySrsCodeUsingFallback(code),
                "unknown location", code);
    }

    private List<CPConsignment> importConsignments(BicsFile file, BXMasterVoyage.Voyages.Voyage bxVoyage,
            HullImporter hullImporter) throws BicsXmlException {
        List<CPConsignment> consignments = new ArrayList<>();
        // Without a consignments element the result is empty, and with CARGO selected that empty
        // list replaces any existing consignments.
        if (bxVoyage.getConsignments() == null) {
            return consignments;
        }
        for (ConsignmentType bxConsignment : bxVoyage.getConsignments().getConsignment()) {
            // Consignments and good items are always created new; existing ones are not matched or
            // reused.
            Consignment consignment = new Consignment(file);
            consignment.setLoadingLocation(findLocation(bxConsignment.getPortOfLoading()));
            consignment.setDischargeLocation(findLocation(bxConsignment.getPortOfDischarge()));
            List<GoodItem> goodItems = new ArrayList<>();
            for (GoodItemType bxGoodItem : bxConsignment.getGoodItem()) {
                goodItems.add(importGoodItem(consignment, bxGoodItem, hullImporter));
            }
            consignments.add(new CPConsignment(consignment, goodItems));
        }
        return consignments;
    }

    private GoodItem importGoodItem(Consignment consignment, GoodItemType bxGoodItem, HullImporter hullImporter)
            throws BicsXmlException {
        GoodItem goodItem = new GoodItem(consignment);
        // The hull is resolved by its document ID and also decides which vessel type the
        // dangerous-good lookup uses.
        Hull hull = hullImporter.getHull(bxGoodItem.getHullId());
        goodItem.setHull(hull);
        goodItem.setGrossWeightKg(bxGoodItem.getGrossWeight());

        DangerousGoodType bxDangerousGood = bxGoodItem.getDangerousGood();
        // A dangerous good is matched on UN number, hazard class and packing group for the hull's
        // vessel type; otherwise the item must have a known HS code.
        if (bxDangerousGood != null) {
            DangerousGoodMatch match = new DangerousGoodMatch(bxDangerousGood.getUNNumber(),
                    bxDangerousGood.getHazardClass(), bxDangerousGood.getPackingGroup());
            goodItem.setDangerousGood(BXImportHelper.checkPresent(
                    referenceQueryService.findDangerousGoodMatch(match, getVesselType(hull)),
                    "unknown dangerous good for this hull", bxDangerousGood.getUNNumber()));
        } else {
            goodItem.setNonDangerousGood(BXImportHelper.checkPresent(
                    referenceQueryService.findNonDangerousGoodByHSCodeUsingFallback(bxGoodItem.getHSCode()),
                    "unknown good", bxGoodItem.getHSCode()));
        }

        String packingType = bxGoodItem.getPackingType();
        // The packing type is optional, but a given ID must exist.
        if (packingType != null) {
            goodItem.setPackingType(BXImportHelper.checkPresent(referenceQueryService.findPackingTypeById(packingType),
                    "unknown packing type", packingType));
        }

        ContainerInfoType bxContainer = bxGoodItem.getContainer();
        // The container is optional; when present, its type ID must resolve.
        if (bxContainer != null) {
            String typeId = bxContainer.getContainerTypeId();
            ContainerType type = BXImportHelper.checkPresent(
                    referenceQueryService.findContainerTypeByIdUsingFallback(typeId), "unknown container type", typeId);
            goodItem.setContainer(new Container(bxContainer.getContainerNumber(), bxContainer.getStowageLocation(), type));
        }
        return goodItem;
    }

    /**
     * Dangerous goods are looked up for a tanker when the vessel type config says the hull's type is
     * one.
     */
    private EVesselType getVesselType(Hull hull) {
        // The hull type's domain key selects the convoy config entry; when no entry is found, or
        // it is not a tank, the lookup uses DRY_CARGO.
        VesselTypeConfigEntry entry = configService.getGlobalConfig(VesselTypeConfig.class)
                .findConvoyConfigEntry(hull.getType().getDomainKey());
        return entry != null && entry.isTank() ? EVesselType.TANKER : EVesselType.DRY_CARGO;
    }

    /**
     * The persons go into the file's person extension, which an updated file keeps.
     */
    private List<CPPersonExtension> importPersons(CargoVoyage voyage, BXMasterVoyage.Voyages.Voyage bxVoyage,
            CPBicsFile existingFile, AddressImporter addressImporter) throws BicsXmlException {
        List<CPPersonExtension> personExtensions = new ArrayList<>();
        BXMasterVoyage.Voyages.Voyage.Persons bxPersons = bxVoyage.getPersons();
        // Without a persons element the result is empty, so with PERSONS selected an updated
        // file's person extension is dropped from the returned compound.
        if (bxPersons == null) {
            return personExtensions;
        }
        List<CPPersonExtension> existing = existingFile == null ? List.of()
                : existingFile.getCPCargoVoyage().getCPPersonExtensions();
        // Only the first existing extension is reused; a new file or one without extensions gets a
        // new one tied to this voyage.
        PersonExtension extension = existing.isEmpty() ? new PersonExtension(voyage) : existing.get(0).entity();
        // The persons element's own message sets the extension's reporting point and copy
        // addresses, separate from the voyage's message.
        importMessage(extension, bxPersons.getMessage());

        List<Person> persons = new ArrayList<>();
        for (PersonType bxPerson : bxPersons.getPerson()) {
            // Each person's address ID must have been imported from the document's addresses.
            Person person = new Person(extension,
                    addressImporter.getAddress(bxPerson.getAddressId(), "unknown person address ID"));
            person.setFunction(bxPerson.getFunction() == null ? null : EAddressFunction.valueOf(bxPerson.getFunction()));
            person.setIdDocumentType(IdDocumentTypeConverter.create().convert(bxPerson.getIdDocumentType()));
            persons.add(person);
        }
        // A present persons element always yields exactly one extension, even when it lists no
        // persons.
        personExtensions.add(new CPPersonExtension(extension, persons));
        return personExtensions;
    }
}
