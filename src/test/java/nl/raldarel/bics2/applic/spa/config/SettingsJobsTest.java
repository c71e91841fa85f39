package nl.raldarel.bics2.applic.spa.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.model.EFirstUseWizardState;
import nl.raldarel.bics2.api.model.FirstUseWizardState;
import nl.raldarel.bics2.applic.Bics2Settings;
import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.applic.spa.referencedata.IReferencedataUpdater;
import nl.raldarel.bics2.applic.spa.referencedata.ReferenceDataTest;
import nl.raldarel.bics2.applic.spa.rest.SpaRestFirstUseWizardService;
import nl.raldarel.bics2.common.access.config.INotificationService;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.config.Notification;
import nl.raldarel.bics2.standin.ReferenceDataServer;
import nl.technolution.hibernate.DataSession;
import nl.technolution.hibernate.SessionContext;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsJobsTest {

    private static final String ACCOUNT = "/rest/v1/homeaccount/account";
    private static final String RECIPIENTS = "/rest/v1/config/additional_recipients";

    private static TestApp app;

    @BeforeAll
    static void startAndLogin() throws Exception {
        app = new TestApp().start();
        login("alice", "secret");
    }

    @AfterAll
    static void stop() throws Exception {
        app.close();
    }

    @Test
    void homeAccountsAreSavedAndReadBack() throws Exception {
        assertEquals(200, app.http("POST", "/rest/v1/homeaccount/demo", "{}").statusCode());
        assertTrue(get(ACCOUNT).contains("\"username\":\"demo\",\"password\":\"demo\",\"reportingId\":900099999"));
        assertTrue(get("/rest/v1/support/info").contains("\"demoMode\":true"));
        assertTrue(get("/rest/v1/homeaccount/address?language=EN").contains("900099999"));

        assertEquals(200, put(ACCOUNT, "{\"type\":\"WEBSERVICE\",\"webserviceAccount\":{\"username\":\"u\","
                + "\"reportingId\":42,\"demoMode\":false}}"));
        assertTrue(get(ACCOUNT).contains("\"reportingId\":42,\"senderId\":\"42\",\"ediMailboxNumber\":\"42\","
                + "\"emailAddress\":\"webservice@bics.invalid\",\"demoMode\":false"));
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

        assertEquals("{\"senderId\":null,\"ediMailboxNumber\":null,\"emailAddress\":null}",
                get("/rest/v1/homeaccount/meta/0"));
        assertTrue(get("/rest/v1/homeaccount/email_defaults").contains("\"port\":3110"));
    }

    @Test
    void recipientsWithABadIsrsPartAreRefusedWhole() throws Exception {
        String good = "{\"address\":\"a@example.org\",\"type\":\"ERINOT\",\"conditionDescription\":null,"
                + "\"conditions\":[{\"locationType\":\"ORIGIN\",\"isrsPart\":\"NLRTM\"}]}";
        assertEquals(204, put(RECIPIENTS, "[" + good + "]"));
        assertEquals(500, put(RECIPIENTS, "[{\"address\":\"b@example.org\",\"type\":\"PAXLST\",\"conditions\":"
                + "[{\"locationType\":\"ORIGIN\",\"isrsPart\":\"NL1\"}]}]"));
        assertEquals("[" + good + "]", get(RECIPIENTS));
    }

    @Test
    void notificationsAreValidPerLanguageAndDismissedPerUser() throws Exception {
        Notification english = new Notification(ELanguage.EN, "Hello", null, true, null);
        DataSession.run(app.get(SessionContext.class), tx -> {
            tx.getHibernateSession().save(english);
            tx.getHibernateSession().save(new Notification(ELanguage.NL, "Hallo", null, true, null));
            tx.getHibernateSession().save(new Notification(ELanguage.EN, "Old", null, true,
                    DateTime.now().minusDays(1)));
        });
        INotificationService notifications = app.get(INotificationService.class);
        assertTrue(notifications.checkForUpdatedNotifications(DateTime.now().minusMinutes(1)));
        assertFalse(notifications.checkForUpdatedNotifications(DateTime.now().plusMinutes(1)));

        assertTrue(get("/rest/v1/notifications?language=NL").contains("\"message\":\"Hallo\""));
        String id = "{\"id\":" + english.getPrimaryKey();
        String listed = get("/rest/v1/notifications?language=EN");
        assertTrue(listed.startsWith("[" + id + ",\"message\":\"Hello\"") && listed.endsWith("\"isDismissed\":false}]"),
                listed);
        app.http("POST", "/rest/v1/notifications/dismiss", "[" + id + "}]");
        assertTrue(get("/rest/v1/notifications?language=EN").contains("\"isDismissed\":true"));

        app.http("POST", "/rest/v1/admin/users", "{\"username\":\"bob\",\"password\":\"pw\",\"groups\":[]}");
        login("bob", "pw");
        assertTrue(get("/rest/v1/notifications?language=EN").contains("\"isDismissed\":false"));
        login("alice", "secret");
    }

    @Test
    void logFilesAndApplicationConfigAreServed() throws Exception {
        Path log = app.get(Bics2Settings.class).getLogFile("application").toPath();
        Files.createDirectories(log.getParent());
        Files.writeString(log, "started");
        assertEquals("started", get("/rest/v1/support/log_file?logFileType=APPLICATION"));
        assertEquals(204, app.http("GET", "/rest/v1/support/log_file?logFileType=UPDATE", null).statusCode());
        assertTrue(get("/rest/v1/support/application_config").contains("\"maxSuggestions\":50"));
    }

    @Test
    void theWizardWaitsForReferenceDataAndMovesOneStep() throws Exception {
        HttpServer server = ReferenceDataServer.start(0, ReferenceDataTest.DATA);
        try (TestApp fresh = ReferenceDataTest.serving(new TestApp(), server)) {
            SpaRestFirstUseWizardService wizard = fresh.get(SpaRestFirstUseWizardService.class);
            assertEquals(EFirstUseWizardState.WAITING_FOR_READY, state(wizard.getState(null)).getState());
            assertEquals(400, move(wizard, EFirstUseWizardState.DEMO_MODE).getStatus());

            fresh.get(IReferencedataUpdater.class).triggerUpdater();
            FirstUseWizardState ready = state(wizard.getState(null));
            assertEquals("DEMO_MODE IMPORT", ready.getState() + " " + ready.getNextState());
            assertEquals(200, move(wizard, EFirstUseWizardState.IMPORT).getStatus());
            assertEquals(400, move(wizard, EFirstUseWizardState.HULLS).getStatus());
            assertEquals(200, move(wizard, EFirstUseWizardState.BICS_IDENTITY).getStatus());
            assertEquals(EFirstUseWizardState.IMPORT, state(move(wizard, EFirstUseWizardState.IMPORT)).getState());
        } finally {
            server.stop(0);
        }
    }

    private static void login(String user, String password) throws Exception {
        app.http("POST", "/rest/v2/auth/login", "{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}");
    }

    private static Response move(SpaRestFirstUseWizardService wizard, EFirstUseWizardState state) {
        return wizard.updateState(new FirstUseWizardState().state(state), null);
    }

    private static FirstUseWizardState state(Response response) {
        return (FirstUseWizardState) response.getEntity();
    }

    private static String get(String path) throws Exception {
        HttpResponse<String> response = app.http("GET", path, null);
        assertEquals(200, response.statusCode(), path);
        return response.body();
    }

    private static int put(String path, String json) throws Exception {
        return app.http("PUT", path, json).statusCode();
    }
}
