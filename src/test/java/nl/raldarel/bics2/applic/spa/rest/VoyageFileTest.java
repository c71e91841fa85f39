/*
 * Tests saving, reading, changing and copying voyage files and the rules a save must pass. One app
 * is shared by all tests: it downloads the stub reference data once and stores a pusher and a
 * barge hull, which each voyage built by voyage() refers to by identification. Tests save through
 * the controller or the REST voyage file service and read back in English or Dutch. setState puts
 * a saved voyage into a reporting status directly in the database, so rules for reported voyages
 * can be reached without sending messages. Because the app is shared, files saved by one test
 * remain for the others.
 */
package nl.raldarel.bics2.applic.spa.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.model.Consignment;
import nl.raldarel.bics2.api.model.Container;
import nl.raldarel.bics2.api.model.CopyFileRequest;
import nl.raldarel.bics2.api.model.EErrorMessage;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.ESignalling;
import nl.raldarel.bics2.api.model.GoodItem;
import nl.raldarel.bics2.api.model.Hull;
import nl.raldarel.bics2.api.model.IdObject;
import nl.raldarel.bics2.api.model.Vessel;
import nl.raldarel.bics2.api.model.VoyageFile;
import nl.raldarel.bics2.api.model.Waypoint;
import nl.raldarel.bics2.applic.Bics2Settings;
import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.applic.convoy.IConvoyAttributeResolver;
import nl.raldarel.bics2.applic.persistence.access.IFileQueryFacade;
import nl.raldarel.bics2.applic.persistence.dao.file.CargoVoyageDao;
import nl.raldarel.bics2.applic.spa.SpaValidationException;
import nl.raldarel.bics2.applic.spa.personal.ISpaPersonalController;
import nl.raldarel.bics2.applic.spa.referencedata.IReferencedataUpdater;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;
import nl.raldarel.bics2.common.convoy.ConvoyDimensions;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.raldarel.bics2.standin.ReferenceDataServer;
import nl.technolution.hibernate.DataSession;
import nl.technolution.hibernate.SessionContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VoyageFileTest {

    /**
     * Identifications used as hull domain keys; the three location constants are the SRS codes of
     * the waypoints.
     */
    private static final String PUSHER = "02300001";
    private static final String BARGE = "02300002";
    private static final String RTM = "NLRTM000000000000000";
    private static final String NIJ = "NLNIJ000000000000000";
    private static final String DUI = "DEDUI000000000000000";

    private static HttpServer server;
    private static TestApp app;
    private static ISpaFileController controller;

    @BeforeAll
    static void setUp() throws Exception {
        server = ReferenceDataServer.start(0, Path.of("stubs/nl/raldarel/bics2/standin/referencedata.json"));
        app = new TestApp();
        // Writes the same config file that ReferenceDataTest.serving writes.
        Path config = app.get(Bics2Settings.class).getDataFolder().toPath().resolve("config/reference_data.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"url\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/referencedata\"}");
        app.get(IReferencedataUpdater.class).triggerUpdater();
        ISpaPersonalController personal = app.get(ISpaPersonalController.class);
        // Hull sizes are in metres; the convoy dimensions read back later are in centimetres.
        personal.saveHull(new Hull().name("Pusher").codeList("ENI").identification(PUSHER).type(id("8430"))
            .lengthM(new BigDecimal("30")).widthM(new BigDecimal("11")).maxDraughtM(new BigDecimal("1.8")));
        personal.saveHull(new Hull().name("Barge").codeList("ENI").identification(BARGE).type(id("8150"))
            .lengthM(new BigDecimal("76.5")).widthM(new BigDecimal("11.4")).cargoCapacityTn(new BigDecimal("1500")));
        controller = app.get(ISpaFileController.class);
    }

    @AfterAll
    static void tearDown() throws Exception {
        app.close();
        server.stop(0);
    }

    @Test
    void createsReadsChangesAndCopiesAVoyageFile() {
        SpaRestVoyageFileService service = new SpaRestVoyageFileService(controller);
        // A new voyage file template comes with two waypoints.
        assertEquals(2, ((VoyageFile) service.getNewVoyagefile(ELanguage.EN, null).getEntity()).getWaypoints().size());

        // true requests soft validation; a new file answers 201 with a location ending in the file
        // id.
        Response created = service.saveVoyagefile(true, ELanguage.EN, voyage(), null);
        assertEquals(201, created.getStatus());
        int id = Integer.parseInt(created.getLocation().getPath().replace("/v2/voyagefile/file/", ""));
        VoyageFile english = controller.getVoyageFileById(id, ELanguage.EN);
        // Good labels follow the requested language.
        assertTrue(english.getConsignments().get(0).getGoodItems().get(0).getGood().getLabel().contains("Wheat"));
        assertTrue(controller.getVoyageFileById(id, ELanguage.NL).getConsignments().get(0).getGoodItems().get(0)
            .getGood().getLabel().contains("Tarwe"));
        assertEquals(BARGE, english.getVessels().get(1).getHull().getDomainKey());
        // Hull numbers count vessels from 1, so 2 is the barge.
        assertEquals(2, english.getConsignments().get(1).getHullNumber());
        assertEquals("19:00", english.getWaypoints().get(1).getDepartureTime());
        ConvoyDimensions dimensions = voyage(id).getCPConvoy().getDimensions();
        // Length 3000 + 7650 = 10650 cm for pusher and barge in line; width is the larger of 1100
        // and 1140; draught is the barge's 2.5 m set on the vessel, above the pusher's 1.8 m.
        assertEquals(List.of(10650, 1140, 250), List.of(dimensions.getLengthCm(), dimensions.getWidthCm(),
            dimensions.getDraughtCm()));

        // Drops the second consignment, the dangerous good.
        english.voyageNumber("V2").getConsignments().remove(1);
        // Saving an existing file answers 200 rather than 201.
        assertEquals(200, service.saveVoyagefile(false, ELanguage.EN, english, null).getStatus());
        VoyageFile changed = controller.getVoyageFileById(id, ELanguage.EN);
        assertEquals("V2", changed.getVoyageNumber());
        assertEquals(1, changed.getConsignments().size());

        VoyageFile copy = controller.copyFile(id, new CopyFileRequest().name("Copy").copyWaypoints(true), ELanguage.EN);
        // The copy is unsaved, so its id is 0; with copyWaypoints set it keeps the three
        // waypoints, but it has no consignments.
        assertEquals(List.of(0, "Copy", 3, 0), List.of(copy.getId(), copy.getName(), copy.getWaypoints().size(),
            copy.getConsignments().size()));
        // Saving the copy creates a new file with a higher id.
        assertTrue(controller.saveVoyageFile(copy, true, ELanguage.EN) > id);
    }

    @Test
    void refusesSavesThatBreakTheRules() {
        assertRefused(EErrorMessage.REQUIRED_FIELD_MISSING, voyage().convoyType(null), false);
        VoyageFile heavy = voyage();
        // With the second consignment's 20 t, the barge carries 1490 + 20 = 1510 t, above its 1500
        // t capacity.
        heavy.getConsignments().get(0).getGoodItems().get(0).weightTn(new BigDecimal("1490"));
        assertRefused(EErrorMessage.TONNAGE_EXCEEDS_CARGO_CAPACITY, heavy, false);
        VoyageFile late = voyage();
        late.getWaypoints().get(2).arrivalDate("28-02-2026");
        // An arrival date at the last waypoint before the departure is refused only with soft
        // validation; the same file saves without it.
        assertRefused(EErrorMessage.WAYPOINT_OR_CONSIGNMENT_TIME_MISMATCH, late, true);
        assertTrue(controller.saveVoyageFile(late, false, ELanguage.EN) > 0);
        VoyageFile stowed = voyage();
        // container() always uses stowage location 010101, so this second container shares the
        // first one's place.
        stowed.getConsignments().get(1).addGoodItemsItem(good("1001", false, "10").addContainersItem(container("DEFU7654321")));
        assertRefused(EErrorMessage.CARGO_VOYAGE_DUPLICATE_STOWAGE_LOCATION, stowed, false);
        assertRefused(EErrorMessage.CARGO_VOYAGE_NO_SIGNALLING_SET, voyage().signalling(null), false);
        VoyageFile reversed = voyage();
        // Loading at the last waypoint and discharging at the first runs against the route order.
        reversed.getConsignments().get(0).loadingLocation(id(DUI)).dischargeLocation(id(RTM));
        assertRefused(EErrorMessage.INVALID_FIELD_VALUE, reversed, false);
        // A non-zero id with no stored file is refused as an unknown key.
        assertRefused(EErrorMessage.UNKNOWN_DOMAIN_KEY, voyage().id(Integer.MAX_VALUE), false);
    }

    @Test
    void reportedVoyageKeepsItsLockedFields() {
        int id = controller.saveVoyageFile(voyage(), false, ELanguage.EN);
        setState(id, EOperationalStatus.PLANNED);
        // Resaving a planned voyage unchanged still marks it as needing an update.
        controller.saveVoyageFile(controller.getVoyageFileById(id, ELanguage.EN), false, ELanguage.EN);
        assertTrue(voyage(id).entity().needsUpdate());

        setState(id, EOperationalStatus.ACTIVE_REPORTED);
        VoyageFile swapped = controller.getVoyageFileById(id, ELanguage.EN);
        // Moving the pusher behind the barge and setting every consignment to hull 1 keeps the
        // cargo on the barge, but changes fields that are locked once reported.
        swapped.getVessels().add(swapped.getVessels().remove(0));
        swapped.getConsignments().forEach(consignment -> consignment.hullNumber(1));
        assertRefused(EErrorMessage.LOCKED_FIELD_CHANGED, swapped, false);
        setState(id, EOperationalStatus.ACTIVE_REPORTING_NEW);
        // In ACTIVE_REPORTING_NEW even an unchanged file is refused.
        assertRefused(EErrorMessage.VOYAGE_NOT_EDITABLE, controller.getVoyageFileById(id, ELanguage.EN), false);
    }

    @Test
    void convoyDimensionsFollowTheFormation() {
        IConvoyAttributeResolver resolver = app.get(IConvoyAttributeResolver.class);
        // Values are in centimetres in the order of the getters: length, width, draught, height.
        ConvoyDimensions pusher = new ConvoyDimensions(3000, 1100, 180, null);
        List<ConvoyDimensions> barges = List.of(new ConvoyDimensions(7650, 1140, 250, 400),
            new ConvoyDimensions(7000, 1140, 300, 400));
        // With false the barges lie abreast: length 3000 + 7650 = 10650, width 1140 + 1140 = 2280,
        // draught the largest, 300; height stays null although both barges give 400.
        ConvoyDimensions abreast = resolver.getConvoyDimensions("8220", pusher, barges, false);
        assertEquals(List.of(10650, 2280, 300), List.of(abreast.getLengthCm(), abreast.getWidthCm(), abreast.getDraughtCm()));
        assertNull(abreast.getHeightCm());
        // In line the lengths add up, 3000 + 7650 + 7000 = 17650, and width is the widest barge,
        // 1140.
        ConvoyDimensions inLine = resolver.getConvoyDimensions("8220", pusher, barges, true);
        assertEquals(List.of(17650, 1140), List.of(inLine.getLengthCm(), inLine.getWidthCm()));
        // A convoy type key the resolver does not handle gives length 0.
        assertEquals(0, resolver.getConvoyDimensions("1234", pusher, barges, false).getLengthCm());
    }

    /**
     * Calls the controller directly, so the error code is read from the thrown exception rather
     * than from a response.
     */
    private static void assertRefused(EErrorMessage error, VoyageFile file, boolean softValidation) {
        assertEquals(error, assertThrows(SpaValidationException.class,
            () -> controller.saveVoyageFile(file, softValidation, ELanguage.EN)).getErrorMessage());
    }

    private static CPCargoVoyage voyage(int id) {
        return app.get(IFileQueryFacade.class).findFile(id).getCPCargoVoyage();
    }

    private static void setState(int id, EOperationalStatus status) {
        // Runs in a transaction of its own and reloads the row through the DAO by primary key, so
        // the status is written without going through the controller's checks.
        DataSession.run(app.get(SessionContext.class), tx -> {
            CargoVoyage voyage = new CargoVoyageDao(tx).findByPrimaryKey(voyage(id).entity().getPrimaryKey());
            voyage.setOperationalStatus(status);
            // Also gives the voyage a first reporting point, the one of traffic centre TC-NIJ.
            voyage.setFirstReportingPoint(app.get(IReferenceQueryService.class).findReportingPointByTrafficCenter("TC-NIJ"));
        });
    }

    // A pusher with a barge from Rotterdam by Nijmegen to Duisburg: wheat to Duisburg, a dangerous good to Nijmegen.
    private static VoyageFile voyage() {
        // id 0 marks a new file; hulls are referenced by domain key only, and the barge's draught
        // is set on the vessel.
        return new VoyageFile().id(0).name("Rhine").voyageNumber("V1").signalling(ESignalling.ONE_CONE)
            .convoyType(id("8210"))
            .addVesselsItem(new Vessel().hull(new Hull().domainKey(PUSHER)))
            .addVesselsItem(new Vessel().hull(new Hull().domainKey(BARGE)).draughtM(new BigDecimal("2.5")))
            .addWaypointsItem(new Waypoint().location(id(RTM)).departureDate("01-03-2026").departureTime("08:00"))
            .addWaypointsItem(new Waypoint().location(id(NIJ)).arrivalDate("01-03-2026")
                .arrivalTime("18:00").departureDate("01-03-2026").departureTime("19:00"))
            .addWaypointsItem(new Waypoint().location(id(DUI)).arrivalDate("02-03-2026").arrivalTime("06:00"))
            .addConsignmentsItem(new Consignment().hullNumber(2).loadingLocation(id(RTM))
                .dischargeLocation(id(DUI)).addGoodItemsItem(good("1001", false, "1000")))
            .addConsignmentsItem(new Consignment().hullNumber(2).loadingLocation(id(RTM))
                .dischargeLocation(id(NIJ))
                .addGoodItemsItem(good("1203D", true, "20").addContainersItem(container("ABCU1234567"))));
    }

    private static GoodItem good(String key, boolean dangerous, String weightTn) {
        // Weight is parsed from a string so that BigDecimal keeps the exact decimal value.
        return new GoodItem().good(id(key)).isDangerous(dangerous).weightTn(new BigDecimal(weightTn));
    }

    private static Container container(String number) {
        return new Container().containerNumber(number).containerType(id("22G1")).stowageLocation("010101");
    }

    private static IdObject id(String key) {
        return new IdObject().id(key);
    }
}
