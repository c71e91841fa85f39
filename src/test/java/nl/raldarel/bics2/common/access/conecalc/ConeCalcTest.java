/*
 * Tests the cone signalling calculation of the REST analyze endpoint against reference data served
 * locally from a JSON file. One app and one reference data server are shared by all tests in the
 * class. Before the app starts and logs in, it is pointed at the server through
 * reference_data.json and its updater is triggered. Each analysis sends two double-walled hulls:
 * hull 1 is fixed to type 8020, hull 2 takes the type under test, and the cargo is added. The
 * tests then look for the signalling value or error code in the response body.
 */
package nl.raldarel.bics2.common.access.conecalc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import nl.raldarel.bics2.applic.Bics2Settings;
import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.applic.spa.referencedata.IReferencedataUpdater;
import nl.raldarel.bics2.standin.ReferenceDataServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConeCalcTest {

    /**
     * Shared across all tests: they are created once in startWithReferenceData and closed once in
     * stop.
     */
    private static HttpServer server;
    private static TestApp app;

    @BeforeAll
    static void startWithReferenceData() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back for the config URL.
        server = ReferenceDataServer.start(0, Path.of("stubs/nl/raldarel/bics2/standin/referencedata.json"));
        app = new TestApp();
        Path config = app.get(Bics2Settings.class).getDataFolder().toPath().resolve("config/reference_data.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"url\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/referencedata\"}");
        // The updater is triggered before start, so the reference data is in place before any
        // analysis request.
        app.get(IReferencedataUpdater.class).triggerUpdater();
        app.start().http("POST", "/rest/v2/auth/login", "{\"username\": \"admin\", \"password\": \"Secret-1\"}");
    }

    @AfterAll
    static void stop() throws Exception {
        app.close();
        server.stop(0);
    }

    private static HttpResponse<String> analyze(String hullType, String cargo) throws Exception {
        return app.http("POST", "/rest/v1/cone/analyze", "{\"language\": \"EN\", \"seagoing\": false, \"hulls\": ["
            + "{\"hullNumber\": 1, \"hullType\": \"8020\", \"doubleWalled\": true},"
            + "{\"hullNumber\": 2, \"hullType\": \"" + hullType + "\", \"doubleWalled\": true}], \"cargo\": [" + cargo + "]}");
    }

    /**
     * Every cargo weighs 100 t, so only the hull, the ADN code and the limited-quantity flag can
     * change the count.
     */
    private static String cargo(int number, int hull, String adnCode, boolean limited) {
        return "{\"cargoNumber\": " + number + ", \"hullNumber\": " + hull + ", \"adnCode\": \"" + adnCode
            + "\", \"weightTn\": 100, \"limitedOrExceptedQuantity\": " + limited + "}";
    }

    @Test
    void highestConeCountOfTheCargoOnTwoHullsWins() throws Exception {
        // An empty cargo list gives no cones.
        assertTrue(analyze("8020", "").body().contains("\"signalling\":\"NO_CONES\""));
        // Cargo 1 (1203T) is on hull 1 and cargo 2 (1005T) is on hull 2 of type 8160; the vessel
        // signals the highest count, which is two cones from cargo 2.
        String twoHulls = analyze("8160", cargo(1, 1, "1203T", false) + "," + cargo(2, 2, "1005T", false)).body();
        assertTrue(twoHulls.contains("\"signalling\":\"TWO_CONES\""));
        assertTrue(twoHulls.contains("Cargo 2 (ADN 1005T, Ammonia, anhydrous) requires 2 cone(s)."));
    }

    @Test
    void hullKindAndLimitedQuantityDecideTheCount() throws Exception {
        // The same 1203T on hull 2 gives one cone with hull type 8020 but none with 8010, and the
        // limited-quantity flag brings 1005T down to no cones.
        assertTrue(analyze("8020", cargo(1, 2, "1203T", false)).body().contains("\"signalling\":\"ONE_CONE\""));
        assertTrue(analyze("8010", cargo(1, 2, "1203T", false)).body().contains("\"signalling\":\"NO_CONES\""));
        assertTrue(analyze("8020", cargo(1, 2, "1005T", true)).body().contains("\"signalling\":\"NO_CONES\""));
    }

    @Test
    void missingHullTypeAndUnknownAdnCodeAreRefused() throws Exception {
        // An empty hull type fails validation with 422, while an unknown ADN code or hull type
        // only reports a CONE_CALCULATION error in the body.
        HttpResponse<String> noType = analyze("", cargo(1, 2, "1203T", false));
        assertEquals(422, noType.statusCode());
        assertTrue(noType.body().contains("MISSING_HULL_TYPE"));
        assertTrue(analyze("8020", cargo(1, 2, "9999X", false)).body().contains("CONE_CALCULATION"));
        assertTrue(analyze("9999", cargo(1, 2, "1203T", false)).body().contains("CONE_CALCULATION"));
    }
}
