/*
 * Tests the update check of ApplicRevisionService against a local HTTP server that records every
 * query string. The server answers with the current JSON offer, or with the body installer for
 * paths ending in /installer. The first test moves the offer from the running version to a newer
 * one, downloads the installer over REST and over SOAP, dismisses the offer and checks that the
 * dismissal holds in a second app built from the first. It also checks what the queries carry. The
 * second test shows that a non-dismissable offer refuses dismissal, still blocks file creation
 * after a failed check, and is cleared once an older version is offered.
 */
package nl.raldarel.bics2.common.access.revision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.raldarel.bics2.applic.Bics2Settings;
import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.applic.soapservice.AMServiceException;
import nl.raldarel.bics2.applic.soapservice.AMSoapService;
import nl.raldarel.bics2.common.access.comm.HomeAccountConfig;
import nl.raldarel.bics2.common.access.comm.SenderConfig;
import nl.raldarel.bics2.common.access.config.IConfigDataService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ApplicRevisionServiceTest {

    /**
     * The handler runs on the server's thread while the tests read the list, hence the concurrent
     * list; each request adds one entry.
     */
    private static final List<String> QUERIES = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so the handler thread sees the offer that the test thread set last.
     */
    private static volatile String offer;
    private static HttpServer server;

    @BeforeAll
    static void startUpdateServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update/", exchange -> {
            QUERIES.add(exchange.getRequestURI().getRawQuery());
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/installer") ? "installer" : offer)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopUpdateServer() {
        server.stop(0);
    }

    /**
     * With dismissable false the offer is mandatory, as the second test relies on.
     */
    private static void offer(String version, boolean dismissable) {
        offer = "{\"version\": \"" + version + "\", \"dismissable\": " + dismissable
            + ", \"changeLogs\": {}, \"installer\": \"setup.exe\"}";
    }

    /**
     * Writes update_check.json for the given port; the second test rewrites it on a live app to
     * switch servers, so the check picks up the file between calls.
     */
    private static TestApp serving(TestApp app, int port) throws Exception {
        Path config = app.get(Bics2Settings.class).getDataFolder().toPath().resolve("config/update_check.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"updateUrl\": \"http://127.0.0.1:" + port + "/update\"}");
        return app;
    }

    @Test
    void newerVersionIsOfferedDownloadedAndDismissedAcrossARestart() throws Exception {
        // QUERIES is static, so it is cleared to make its first entry belong to this test.
        QUERIES.clear();
        offer("6.0.0", true);
        try (TestApp app = serving(new TestApp(), server.getAddress().getPort()).start()) {
            app.http("POST", "/rest/v2/auth/login", "{\"username\": \"admin\", \"password\": \"Secret-1\"}");
            ApplicRevisionService service = app.get(ApplicRevisionService.class);
            // 6.0.0 equals the running version (every query sends bics2-version=6.0.0), so no
            // update is found and downloading is refused.
            assertFalse(service.checkForUpdate());
            assertTrue(app.http("GET", "/rest/v1/status/updates", null).body().contains("\"status\":\"UP_TO_DATE\""));
            assertTrue(app.http("POST", "/rest/v1/status/download_installer", null).body().contains("NO_UPDATE_AVAILABLE"));

            // 6.0.1 is newer, so the check returns true and the REST download returns the server's
            // installer body.
            offer("6.0.1", true);
            assertTrue(service.checkForUpdate());
            assertTrue(app.http("GET", "/rest/v1/status/updates", null).body().contains("\"status\":\"UPDATE_AVAILABLE\""));
            assertEquals("installer", app.http("POST", "/rest/v1/status/download_installer", null).body());
            AMSoapService soap = app.get(AMSoapService.class);
            // The SOAP path saves the same body to a file on disk.
            soap.startSoftwareDownload();
            assertEquals("installer", Files.readString(Path.of(soap.getInstallerPath())));
            assertEquals(200, app.http("POST", "/rest/v1/status/dismiss_update", null).statusCode());
            assertEquals(EArmUpdateState.IDLE, service.getUpdateState());

            // The second app is built from the first and shows that the dismissal of 6.0.1
            // survives a restart.
            try (TestApp restarted = new TestApp(app)) {
                ApplicRevisionService again = restarted.get(ApplicRevisionService.class);
                again.checkForUpdate();
                assertTrue(again.isUpdateDismissed());
            }
            // A sender address is saved on the running app so that the next check sends it.
            HomeAccountConfig account = new HomeAccountConfig();
            SenderConfig sender = new SenderConfig();
            sender.setEmailAddress("ops+eri@ship.nl");
            account.setSender(sender);
            app.get(IConfigDataService.class).saveLocalConfig(account);
            // 6.1.0 is newer than the dismissed 6.0.1, so it is offered again despite that
            // dismissal.
            offer("6.1.0", true);
            service.checkForUpdate();
            assertEquals(EArmUpdateState.UPDATE_AVAILABLE, service.getUpdateState());
            // The address arrives URL-encoded, with + as %2B and @ as %40.
            assertTrue(QUERIES.get(QUERIES.size() - 1).contains("&bics2-home-mta=ops%2Beri%40ship.nl&"));
            // The query starts with an id up to the first &; every request, including those from
            // the restarted app, must carry the same id and version.
            String uuid = QUERIES.get(0).substring(0, QUERIES.get(0).indexOf('&'));
            assertTrue(QUERIES.stream().allMatch(query -> query.startsWith(uuid + "&bics2-version=6.0.0&")));
        }
    }

    @Test
    void mandatoryUpdateBlocksFileOperationsUntilTheServerNoLongerOffersIt() throws Exception {
        // The app is not started, so the service and the SOAP facade are called directly without
        // REST or login.
        try (TestApp app = serving(new TestApp(), server.getAddress().getPort())) {
            ApplicRevisionService service = app.get(ApplicRevisionService.class);
            AMSoapService soap = app.get(AMSoapService.class);
            offer("7.0", false);
            service.checkForUpdate();
            assertThrows(IllegalStateException.class, service::dismissUpdate);
            // Nothing listens on port 1, so the next check fails: it returns false and the state
            // becomes FAILED.
            serving(app, 1);
            assertFalse(service.checkForUpdate());
            assertEquals(EArmUpdateState.FAILED, service.getUpdateState());
            // The mandatory offer found earlier still blocks createFile after the failed check,
            // and the refusal message names it.
            AMServiceException refused =
                    assertThrows(AMServiceException.class, () -> soap.createFile(null, null, null, null, null, null));
            assertTrue(refused.getMessage().contains("Mandatory"));

            serving(app, server.getAddress().getPort());
            // With the real server back in place, an older version clears the offered version even
            // though it is marked mandatory.
            offer("5.9.9", false);
            service.checkForUpdate();
            assertNull(service.getUpdateVersion());
        }
    }
}
