/*
 * Checks REST settings and jobs on one app and one administrator login shared by the whole class,
 * so every test sees the data the others saved. The tests cover the home account, extra
 * recipients, notifications loaded with the reference data and dismissed per user, log and config
 * files, and the first-use wizard on a separate fresh app. The notification test logs in as
 * another user and logs back in afterwards, because the later tests need the administrator's
 * session.
 */
package nl.raldarel.bics2.applic.spa.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.model.EFirstUseWizardState;
import nl.raldarel.bics2.api.model.FirstUseWizardState;
import nl.raldarel.bics2.applic.Bics2Settings;
import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.applic.spa.referencedata.IReferencedataUpdater;
import nl.raldarel.bics2.applic.spa.referencedata.ReferenceDataTest;
import nl.raldarel.bics2.applic.spa.rest.SpaRestFirstUseWizardService;
import nl.raldarel.bics2.common.access.config.INotificationService;
import nl.raldarel.bics2.standin.ReferenceDataServer;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsJobsTest {

    private static final String ACCOUNT = "/rest/v1/homeaccount/account";
    private static final String RECIPIENTS = "/rest/v1/config/additional_recipients";
    /**
     * These are the two English notifications in the reference data file, as the assertions show.
     */
    private static final String MANUAL = "The manual for this version is online.";
    private static final String MAINTENANCE = "Maintenance of the messaging server: reports may be delayed.";

    private static TestApp app;

    @BeforeAll
    static void startAndLogin() throws Exception {
        app = new TestApp().start();
        // The first login on the new database creates the administrator that every test acts as.
        login("alice", "secret");
    }

    @AfterAll
    static void stop() throws Exception {
        app.close();
    }

    @Test
    void homeAccountsAreSavedAndReadBack() throws Exception {
        // With nothing saved the account reads as WEBSERVICE with empty fields and no mail
        // account.
        assertEquals("{\"type\":\"WEBSERVICE\",\"webserviceAccount\":{\"username\":null,\"password\":null,\"reportingId\":0,"
                + "\"senderId\":null,\"ediMailboxNumber\":null,\"emailAddress\":null,\"demoMode\":false},\"emailAccount\":null}",
                get(ACCOUNT));
        // The demo endpoint fills in demo credentials and a reporting id, which support info and
        // the address text then reflect.
        assertEquals(200, app.http("POST", "/rest/v1/homeaccount/demo", "{}").statusCode());
        assertTrue(get(ACCOUNT).contains("\"username\":\"demo\",\"password\":\"demo\",\"reportingId\":900099999"));
        assertTrue(get("/rest/v1/support/info").contains("\"demoMode\":true"));
        assertTrue(get("/rest/v1/homeaccount/address?language=EN").contains("900099999"));

        // Without a sender id the sender id and EDI mailbox are derived from the reporting id 42,
        // and a default mail address is filled in.
        assertEquals(200, put(ACCOUNT, "{\"type\":\"WEBSERVICE\",\"webserviceAccount\":{\"username\":\"u\","
                + "\"reportingId\":42,\"demoMode\":false}}"));
        assertTrue(get(ACCOUNT).contains("\"reportingId\":42,\"senderId\":\"42\",\"ediMailboxNumber\":\"42\","
                + "\"emailAddress\":\"webservice@bics.invalid\",\"demoMode\":false"));
        // An explicit sender id is kept and nothing is derived, so mailbox and mail address stay
        // null.
        assertEquals(200, put(ACCOUNT, "{\"type\":\"WEBSERVICE\",\"webserviceAccount\":{\"username\":\"u\","
                + "\"reportingId\":42,\"senderId\":\"S1\",\"demoMode\":false}}"));
        assertTrue(get(ACCOUNT).contains("\"senderId\":\"S1\",\"ediMailboxNumber\":null,\"emailAddress\":null"));
        assertEquals(200, put(ACCOUNT, "{\"type\":\"EMAIL\",\"webserviceAccount\":{\"reportingId\":0},"
                + "\"emailAccount\":{\"username\":\"m\",\"password\":\"p\",\"emailAddress\":\"m@example.org\","
                + "\"pop3Server\":{\"host\":\"h\",\"port\":110,\"secure\":true},"
                + "\"smtpServer\":{\"host\":\"h\",\"port\":25,\"secure\":true}}}"));
        String email = get(ACCOUNT);
        assertTrue(email.startsWith("{\"type\":\"EMAIL\"") && email.contains("\"emailAddress\":\"m@example.org\"")
                && email.contains("\"port\":25"), email);

        // Metadata for reporting id 0 has all fields null.
        assertEquals("{\"senderId\":null,\"ediMailboxNumber\":null,\"emailAddress\":null}",
                get("/rest/v1/homeaccount/meta/0"));
        assertTrue(get("/rest/v1/homeaccount/email_defaults").contains("\"port\":3110"));
    }

    @Test
    void recipientsWithABadIsrsPartAreRefusedWhole() throws Exception {
        // A valid list replaces the stored one and answers 204.
        String good = "{\"address\":\"a@example.org\",\"type\":\"ERINOT\",\"conditionDescription\":null,"
                + "\"conditions\":[{\"locationType\":\"ORIGIN\",\"isrsPart\":\"NLRTM\"}]}";
        assertEquals(204, put(RECIPIENTS, "[" + good + "]"));
        // One entry with a bad ISRS part fails the whole PUT with 500, and the list saved before
        // stays as it was.
        assertEquals(500, put(RECIPIENTS, "[{\"address\":\"b@example.org\",\"type\":\"PAXLST\",\"conditions\":"
                + "[{\"locationType\":\"ORIGIN\",\"isrsPart\":\"NL1\"}]}]"));
        assertEquals("[" + good + "]", get(RECIPIENTS));
    }

    @Test
    void notificationsComeWithTheReferenceDataAndAreDismissedPerUser() throws Exception {
        // A temp copy lets the test rewrite the reference data without changing the shared file.
        Path data = Files.createTempFile("referencedata", ".json");
        Files.copy(ReferenceDataTest.DATA, data, StandardCopyOption.REPLACE_EXISTING);
        HttpServer server = ReferenceDataServer.start(0, data);
        try {
            INotificationService notifications = app.get(INotificationService.class);
            // One millisecond earlier, so notifications stored during the update count as newer.
            DateTime before = DateTime.now().minusMillis(1);
            // Points the shared app at this server and loads its data.
            ReferenceDataTest.serving(app, server).get(IReferencedataUpdater.class).triggerUpdater();
            assertTrue(notifications.checkForUpdatedNotifications(before));
            // Nothing is newer than a minute from now.
            assertFalse(notifications.checkForUpdatedNotifications(DateTime.now().plusMinutes(1)));

            // The Dutch manual notice carries its link and can be dismissed.
            assertTrue(get("/rest/v1/notifications?language=NL").contains("\"message\":\"De handleiding voor deze "
                    + "versie staat online.\",\"link\":\"https://bics.invalid/manual/nl\",\"dismissable\":true"));
            assertEquals(Set.of(MANUAL, MAINTENANCE), notifications("EN").keySet());
            // Dismisses the manual notice by the id the English list gives for it.
            app.http("POST", "/rest/v1/notifications/dismiss", "[{\"id\":" + notifications("EN").get(MANUAL).get("id") + "}]");

            // Changes the version value and prepends two English notifications, one whose validity
            // has already ended.
            Files.writeString(data, Files.readString(data).replace("\"2025.1\"", "\"2025.2\"").replace("\"Notification\": [",
                    "\"Notification\": [{\"language\":\"EN\",\"message\":\"New\",\"dismissable\":true},{\"language\":\"EN\","
                    + "\"message\":\"Old\",\"dismissable\":true,\"validUntil\":\"2020-01-01T00:00:00Z\"},"));
            app.get(IReferencedataUpdater.class).triggerUpdater();
            // After the reload the expired notice is left out, the new one is not dismissed, and
            // the earlier dismissal survives.
            assertEquals("{Maintenance of the messaging server: reports may be delayed.=false, New=false, "
                    + "The manual for this version is online.=true}", dismissed());

            // Dismissals belong to a user, so a second user sees none of them; logging back in
            // restores the session later tests need.
            app.http("POST", "/rest/v1/admin/users", "{\"username\":\"bob\",\"password\":\"pw\",\"groups\":[]}");
            login("bob", "pw");
            assertFalse(dismissed().contains("true"));
            login("alice", "secret");
        } finally {
            server.stop(0);
        }
    }

    @Test
    void logFilesAndApplicationConfigAreServed() throws Exception {
        // The application log file is written where the settings place it, so the endpoint can
        // serve its contents.
        Path log = app.get(Bics2Settings.class).getLogFile("application").toPath();
        Files.createDirectories(log.getParent());
        Files.writeString(log, "started");
        assertEquals("started", get("/rest/v1/support/log_file?logFileType=APPLICATION"));
        // A log type without a file answers 204.
        assertEquals(204, app.http("GET", "/rest/v1/support/log_file?logFileType=UPDATE", null).statusCode());
        assertTrue(get("/rest/v1/support/application_config").contains("\"maxSuggestions\":50"));
    }

    @Test
    void theWizardWaitsForReferenceDataAndMovesOneStep() throws Exception {
        // The fresh app is not started, and the wizard service is called directly with a null
        // request context.
        HttpServer server = ReferenceDataServer.start(0, ReferenceDataTest.DATA);
        try (TestApp fresh = ReferenceDataTest.serving(new TestApp(), server)) {
            SpaRestFirstUseWizardService wizard = fresh.get(SpaRestFirstUseWizardService.class);
            // Before reference data is loaded the wizard waits, and any move is refused with 400.
            assertEquals(EFirstUseWizardState.WAITING_FOR_READY, state(wizard.getState(null)).getState());
            assertEquals(400, move(wizard, EFirstUseWizardState.DEMO_MODE).getStatus());

            fresh.get(IReferencedataUpdater.class).triggerUpdater();
            // Once the data is loaded the wizard is in DEMO_MODE with IMPORT next.
            FirstUseWizardState ready = state(wizard.getState(null));
            assertEquals("DEMO_MODE IMPORT", ready.getState() + " " + ready.getNextState());
            // From DEMO_MODE the move to IMPORT is allowed; from IMPORT, HULLS is refused but
            // BICS_IDENTITY is allowed, and the move back to IMPORT returns IMPORT.
            assertEquals(200, move(wizard, EFirstUseWizardState.IMPORT).getStatus());
            assertEquals(400, move(wizard, EFirstUseWizardState.HULLS).getStatus());
            assertEquals(200, move(wizard, EFirstUseWizardState.BICS_IDENTITY).getStatus());
            assertEquals(EFirstUseWizardState.IMPORT, state(move(wizard, EFirstUseWizardState.IMPORT)).getState());
        } finally {
            server.stop(0);
        }
    }

    /**
     * The JSON is built by concatenation, so user and password must not contain quotes.
     */
    private static void login(String user, String password) throws Exception {
        app.http("POST", "/rest/v2/auth/login", "{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}");
    }

    private static Response move(SpaRestFirstUseWizardService wizard, EFirstUseWizardState state) {
        return wizard.updateState(new FirstUseWizardState().state(state), null);
    }

    private static FirstUseWizardState state(Response response) {
        return (FirstUseWizardState) response.getEntity();
    }

    /**
     * Keys by message text in a TreeMap, so iteration follows message order and dismissed builds a
     * stable string.
     */
    private static Map<String, JsonObject> notifications(String language) throws Exception {
        Map<String, JsonObject> byMessage = new TreeMap<>();
        JsonParser.parseString(get("/rest/v1/notifications?language=" + language)).getAsJsonArray().forEach(
            notification -> byMessage.put(notification.getAsJsonObject().get("message").getAsString(), notification.getAsJsonObject()));
        return byMessage;
    }

    /**
     * Joins each message with its isDismissed value in sorted order, for example "New=false".
     */
    private static String dismissed() throws Exception {
        return notifications("EN").entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue().get("isDismissed"))
                .collect(Collectors.joining(", ", "{", "}"));
    }

    /**
     * Fails with the path as the message unless the status is 200.
     */
    private static String get(String path) throws Exception {
        HttpResponse<String> response = app.http("GET", path, null);
        assertEquals(200, response.statusCode(), path);
        return response.body();
    }

    private static int put(String path, String json) throws Exception {
        return app.http("PUT", path, json).statusCode();
    }
}
