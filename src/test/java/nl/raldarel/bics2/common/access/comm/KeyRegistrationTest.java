/*
 * Drives the key registration flow end to end through the app's REST API. The first test points
 * the app at a local registration page on a free port and shows that registration is refused until
 * the home account has a user name. It then fetches the start page, posts its form to the form's
 * action URL and follows the redirect back into finish-registration, after which the notification
 * endpoint answers 204 instead of 200. The second test hands finish-registration encoded answers
 * directly, checking how a refusal and an unreadable answer are stored and that dismissing the
 * reminder is recorded.
 */
package nl.raldarel.bics2.common.access.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import nl.raldarel.bics2.applic.Bics2Settings;
import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.applic.soapservice.AMSoapService;
import nl.raldarel.bics2.common.access.config.IConfigDataService;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.standin.RegistrationPage;

import org.junit.jupiter.api.Test;

class KeyRegistrationTest {

    private static final String NOTIFICATION = "/rest/v1/hermesauth/authnotification?language=EN";

    /**
     * Gives the local home account config a user name and saves it; the first test shows
     * start-registration answers 400 before this and the notification answers 200 after it.
     */
    private static void webServiceAccount(TestApp app) {
        IConfigDataService configService = app.get(IConfigDataService.class);
        HomeAccountConfig account = configService.getLocalConfig(HomeAccountConfig.class);
        account.setUsername("org");
        configService.saveLocalConfig(account);
    }

    /**
     * Logs in as admin before any other REST call and returns the same app, so it can wrap start()
     * in a single expression.
     */
    private static TestApp login(TestApp app) throws Exception {
        app.http("POST", "/rest/v2/auth/login", "{\"username\": \"admin\", \"password\": \"Secret-1\"}");
        return app;
    }

    /**
     * Imitates the redirect back from the registration service: the answer is UTF-8 encoded, then
     * Base64 encoded, then URL-encoded into the data parameter, and finishing must answer 303.
     */
    private static void finish(TestApp app, String answer) throws Exception {
        String data = URLEncoder.encode(Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        assertEquals(303, app.http("GET", "/rest/v1/hermesauth/finish-registration?data=" + data, null).statusCode());
    }

    /**
     * Because the leading .* is greedy, this takes the last attribute="..." in the page, and (?s)
     * lets it span line breaks; if nothing matches, the whole html comes back unchanged.
     */
    private static String field(String html, String attribute) {
        return html.replaceAll("(?s).*" + attribute + "=\"([^\"]*)\".*", "$1");
    }

    @Test
    void signedRequestIsPostedToTheRegistrationPageAndConfirmed() throws Exception {
        // Started outside the try so that the finally block can stop it even when the app fails to
        // start.
        HttpServer page = RegistrationPage.start(0);
        try (TestApp app = new TestApp()) {
            // The registration URL is read from global_message.json in the data folder, so the
            // file is written before start() with the page's actual port.
            Path config = app.get(Bics2Settings.class).getDataFolder().toPath().resolve("config/global_message.json");
            Files.createDirectories(config.getParent());
            Files.writeString(config, "{\"registerUrl\": \"http://127.0.0.1:" + page.getAddress().getPort() + "/register\"}");
            login(app.start());
            assertEquals(400, app.http("GET", "/rest/v1/hermesauth/start-registration", null).statusCode());
            webServiceAccount(app);
            // 200 means a registration reminder is pending; after the confirmation below, the same
            // call gives 204.
            assertEquals(200, app.http("GET", NOTIFICATION, null).statusCode());

            String html = app.http("GET", "/rest/v1/hermesauth/start-registration", null).body();
            // The start page carries the signed request as a form field value, which is sent on
            // unchanged as the data parameter.
            String form = "data=" + URLEncoder.encode(field(html, "value"), StandardCharsets.UTF_8);
            HttpRequest post = HttpRequest.newBuilder(URI.create(field(html, "action")))
                    .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build();
            HttpResponse<String> answer = HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.ofString());
            // Java's HttpClient does not follow redirects by default, so the page's 303 is read
            // here and its Location header points back into the app.
            URI finish = URI.create(answer.headers().firstValue("Location").orElseThrow());
            // Only the raw path and query are reused, so the call goes through app.http to the app
            // rather than to the absolute URL.
            assertEquals(303, app.http("GET", finish.getRawPath() + "?" + finish.getRawQuery(), null).statusCode());
            assertEquals(204, app.http("GET", NOTIFICATION, null).statusCode());
        } finally {
            page.stop(0);
        }
    }

    @Test
    void refusalOrUnreadableAnswerIsStoredAndTheReminderDismissed() throws Exception {
        try (TestApp app = login(new TestApp().start())) {
            webServiceAccount(app);
            // A refusal carries separate Dutch and English error texts, and each is stored as the
            // renewal error for its own language.
            finish(app, "<responseMessage><success>false</success><errorNl>Geweigerd</errorNl><errorEn>Refused</errorEn>"
                + "</responseMessage>");
            ILocalAuthKeyConfigFacade facade = app.get(ILocalAuthKeyConfigFacade.class);
            assertEquals("Geweigerd", facade.getForOrganisation().getRenewalErrorMessage(ELanguage.NL));
            assertEquals("Refused", facade.getForOrganisation().getRenewalErrorMessage(ELanguage.EN));

            // An answer that is not a response message stores one fixed English text, even when it
            // is read for the Dutch language.
            finish(app, "no response");
            assertEquals("Received invalid message from Hermes",
                    facade.getForOrganisation().getRenewalErrorMessage(ELanguage.NL));
            // Dismissing stores a last-dismissed time, and isAuthNotificationDismissed must accept
            // that same time.
            app.get(AMSoapService.class).dismissNotification(-1);
            assertTrue(facade.isAuthNotificationDismissed(facade.getForOrganisation().getLastDismissed()));
        }
    }
}
