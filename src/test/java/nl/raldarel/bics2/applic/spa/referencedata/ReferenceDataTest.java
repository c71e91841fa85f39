/*
 * Checks the download and use of reference data. The class shares one app that downloads the stub
 * data set once before all tests; tests needing their own lifecycle build extra apps through
 * serving. serving writes the config file naming the stub server's URL and must run before the app
 * triggers an update. Covered are the start-up download, a newer version replacing data and
 * refreshing personal data, a failed download, typeahead queries through the REST reference
 * service, good info, and lookups that fall back to a nearer code.
 */
package nl.raldarel.bics2.applic.spa.referencedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import nl.raldarel.bics2.api.model.ColumnData;
import nl.raldarel.bics2.api.model.ComboboxRequest;
import nl.raldarel.bics2.api.model.ComboboxResponse;
import nl.raldarel.bics2.api.model.CriterionLike;
import nl.raldarel.bics2.api.model.EColumnId;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.GoodInfo;
import nl.raldarel.bics2.api.model.Hull;
import nl.raldarel.bics2.api.model.IdObject;
import nl.raldarel.bics2.applic.Bics2Settings;
import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.applic.spa.personal.ISpaPersonalController;
import nl.raldarel.bics2.applic.spa.rest.SpaRestReferenceService;
import nl.raldarel.bics2.common.access.reference.ERdsUpdateState;
import nl.raldarel.bics2.common.access.reference.IPersonalDataService;
import nl.raldarel.bics2.common.access.reference.IPersonalQueryService;
import nl.raldarel.bics2.common.access.reference.IReferenceCriteriaService;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;
import nl.raldarel.bics2.common.access.reference.IReferenceUpdateService;
import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.entity.refdata.DangerousGoodMatch;
import nl.raldarel.bics2.standin.ReferenceDataServer;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ReferenceDataTest {

    /**
     * Resolved against the working directory; other test classes reuse this file for their own
     * stub servers.
     */
    public static final Path DATA = Path.of("stubs/nl/raldarel/bics2/standin/referencedata.json");

    private static HttpServer server;
    private static TestApp app;

    @BeforeAll
    static void download() throws Exception {
        server = ReferenceDataServer.start(0, DATA);
        app = serving(new TestApp(), server);
        app.get(IReferencedataUpdater.class).triggerUpdater();
    }

    @AfterAll
    static void stop() throws Exception {
        app.close();
        server.stop(0);
    }

    public static TestApp serving(TestApp app, HttpServer server) throws Exception {
        // The config lives under the app's data folder; its parent folder may not exist yet in a
        // fresh app, hence createDirectories.
        Path config = app.get(Bics2Settings.class).getDataFolder().toPath().resolve("config/reference_data.json");
        Files.createDirectories(config.getParent());
        // Uses the port the server actually bound, so starting it on port 0 works; the same app is
        // returned for chaining.
        Files.writeString(config, "{\"url\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/referencedata\"}");
        return app;
    }

    @Test
    void startDownloadsTheDataSetOnce() throws Exception {
        try (TestApp started = serving(new TestApp(), server)) {
            IReferenceUpdateService updates = started.get(IReferenceUpdateService.class);
            // A fresh app reports UPDATING before start, as no download has completed yet.
            assertEquals(ERdsUpdateState.UPDATING, updates.getCurrentState());
            started.start();
            // start downloads in the background; this polls every 100 ms for at most 100 rounds,
            // about ten seconds, until the state is IDLE.
            for (int i = 0; i < 100 && updates.getCurrentState() != ERdsUpdateState.IDLE; i++) {
                Thread.sleep(100);
            }
            DateTime stored = updates.getLastUpdateTime();
            assertNotNull(stored);
            assertFalse(started.get(IReferencedataUpdater.class).isReferencedataUpdateAvailable());
            // With no newer version on the server, a second trigger leaves the state IDLE and the
            // stored update time unchanged.
            started.get(IReferencedataUpdater.class).triggerUpdater();
            assertEquals(List.of(ERdsUpdateState.IDLE, stored), List.of(updates.getCurrentState(), updates.getLastUpdateTime()));
        }
    }

    @Test
    void newVersionReplacesTheDataAndRefreshesPersonalData() throws Exception {
        Path newer = Files.createTempFile("referencedata", ".json");
        // The copy differs in its version string and one type label, and lacks the country entry
        // keyed BE: the regex removes from the start of that entry to the end of its line.
        Files.writeString(newer, Files.readString(DATA).replace("2025.1", "2026.1")
            .replace("\"Motor freighter\"", "\"Motor freighter, new\"").replaceAll("\\{\"domainKey\":\"BE\".*\\n", ""));
        HttpServer newServer = ReferenceDataServer.start(0, newer);
        // The app first downloads from the original server, so the hull below is saved under the
        // old label; pointing the config at newServer afterwards makes a newer version available.
        try (TestApp updated = serving(new TestApp(), server)) {
            IReferencedataUpdater updater = updated.get(IReferencedataUpdater.class);
            updater.triggerUpdater();
            ISpaPersonalController personal = updated.get(ISpaPersonalController.class);
            personal.saveHull(new Hull().name("Alpha").type(new IdObject().id("8010")));
            serving(updated, newServer);
            assertTrue(updater.isReferencedataUpdateAvailable());
            updater.triggerUpdater();

            // A country missing from the new version is kept but marked erased, and the criteria
            // query then counts 4 countries.
            assertTrue(updated.get(IReferenceQueryService.class).findByDomainKey(Country.class, "BE").isErased());
            assertEquals(4, updated.get(IReferenceCriteriaService.class).findEntitiesByCriteria(Country.class, List.of()).size());
            // Labels in personal data follow the new version only after this refresh.
            updated.get(IPersonalDataService.class).refreshPersonalData();
            assertEquals("Motor freighter, new", personal.getHulls(ELanguage.EN).get(0).getType().getLabel());
        } finally {
            newServer.stop(0);
        }
    }

    @Test
    void failedDownloadLeavesTheProgramRunning() throws Exception {
        // Started and stopped at once, so its port refuses connections.
        HttpServer stopped = ReferenceDataServer.start(0, DATA);
        stopped.stop(0);
        // Closing this app must still succeed after the failed download.
        try (TestApp failing = serving(new TestApp(), stopped)) {
            failing.get(IReferencedataUpdater.class).triggerUpdater();
            assertEquals(ERdsUpdateState.FAILED, failing.get(IReferenceUpdateService.class).getCurrentState());
            assertFalse(failing.get(IReferencedataUpdater.class).isReferencedataUpdateAvailable());
        }
    }

    @Test
    void typeaheadGivesThePriorityKeysThenAPageOfMatches() {
        ComboboxRequest request = new ComboboxRequest().language(ELanguage.NL).domainKeys(List.of("FR"))
            .criteria(new ArrayList<>(List.of(new CriterionLike().property("name").value("LAND"))))
            .columns(List.of(EColumnId.NAME, EColumnId.CODE));
        // With 2 as the count argument, the result holds the priority suggestion, one ordinary
        // match and the flag that more matches exist.
        var response = (ComboboxResponse) service().getTypeaheadResults("Country", 2, request, null).getEntity();

        // The priority key "FR" is returned with its Dutch label.
        assertEquals(List.of("Frankrijk", 1, true), List.of(response.getPrioritySuggestions().get(0).getIdObject().getLabel(),
            response.getSuggestions().size(), response.getMoreAvailable()));
        // Columns come back in the requested order, name then code.
        assertEquals(List.of("Zwitserland", "CH"), response.getSuggestions().get(0).getColumns().stream()
            .map(ColumnData::getValue).collect(Collectors.toList()));

        request.criteria(new ArrayList<>(List.of(new CriterionLike().property("x").value("a"))));
        // Property "x" is refused for these entity names with an IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> service().getTypeaheadResults("Ship", 5, request, null));
        assertThrows(IllegalArgumentException.class, () -> service().getTypeaheadResults("Location", 5, request, null));
    }

    @Test
    void goodInfoOfKnownAndUnknownGoods() {
        var known = (GoodInfo) service().getGoodInfo(true, "1203T", ELanguage.DE, null).getEntity();
        assertEquals(List.of(true, "1203T", "Ottokraftstoff"), List.of(known.getIsDangerous(), known.getCode(), known.getName()));
        // An unknown non-dangerous code yields a good info named "UNKNOWN" rather than an error.
        assertEquals("UNKNOWN", ((GoodInfo) service().getGoodInfo(false, "9999", ELanguage.EN, null).getEntity()).getName());
    }

    @Test
    void lookupsFallBackToTheNearestCode() {
        IReferenceQueryService query = app.get(IReferenceQueryService.class);
        // Each lookup falls back to a known code when the exact one is absent: HS code 10019900
        // resolves to 1001, the SRS code to the zero-filled one with the same first five
        // characters, and container type 22G0 to 22G1.
        assertEquals("1001", query.findNonDangerousGoodByHSCodeUsingFallback("10019900").getHsCode());
        assertEquals("NLRTM000000000000000", query.findLocationBySrsCodeUsingFallback("NLRTM99999ABCDE00000").getSrsCode());
        assertEquals("22G1", query.findContainerTypeByIdUsingFallback("22G0").getContId());
        // With null as the third value two entries match; giving "III" narrows the match to none.
        assertEquals(2, query.findDangerousGoodMatch(new DangerousGoodMatch("1203", "3", null)).size());
        assertEquals(0, query.findDangerousGoodMatch(new DangerousGoodMatch("1203", "3", "III")).size());
    }

    private static SpaRestReferenceService service() {
        // Built directly from the shared app's services, so calls skip HTTP; each call builds a
        // new instance.
        return new SpaRestReferenceService(app.get(IReferenceQueryService.class), app.get(IPersonalQueryService.class),
            app.get(IReferenceCriteriaService.class), app.get(IReferencedataUpdater.class));
    }
}
