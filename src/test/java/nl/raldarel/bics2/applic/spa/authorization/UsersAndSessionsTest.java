/*
 * Checks login, sessions, users, groups and SOAP logon over the REST and SOAP endpoints of a
 * started app. Calls through one TestApp carry the login from call to call, which the tests rely
 * on when they switch users by logging in again. The first login on an empty database creates an
 * administrator, and every later request is checked against the password and the group roles of
 * the logged-in user. Each test starts its own app, so the first-use state is fresh every time.
 */
package nl.raldarel.bics2.applic.spa.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.Collectors;

import nl.raldarel.bics2.api.model.User;
import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.applic.access.UserCredentials;
import nl.raldarel.bics2.applic.persistence.dao.LocalUserDao;
import nl.technolution.hibernate.DataSession;
import nl.technolution.hibernate.SessionContext;

import org.junit.jupiter.api.Test;

class UsersAndSessionsTest {

    /**
     * ALICE is the login body for the first user, who becomes the administrator.
     */
    private static final String LOGIN = "/rest/v2/auth/login";
    private static final String ALICE = "{\"username\":\"alice\",\"password\":\"secret\"}";
    private static final String USERS = "/rest/v1/admin/users";

    @Test
    void firstLoginCreatesAnAdministratorAndLaterLoginsCheckThePassword() throws Exception {
        try (TestApp app = new TestApp().start()) {
            // An empty database reports first-time use until the first successful login.
            assertEquals("true", app.http("GET", "/rest/v2/auth/is_first_time_use", null).body());
            // The first login with unknown credentials succeeds and creates that user.
            HttpResponse<String> login = app.http("POST", LOGIN, ALICE);
            assertEquals(200, login.statusCode());
            // The session cookie must be HttpOnly.
            assertTrue(login.headers().firstValue("Set-Cookie").orElseThrow().contains("HttpOnly"));
            assertEquals("false", app.http("GET", "/rest/v2/auth/is_first_time_use", null).body());
            // An unknown REST path answers with the body UNEXPECTED_ERROR.
            assertEquals("UNEXPECTED_ERROR", app.http("GET", "/rest/v1/nothing", null).body());
            String session = app.http("GET", "/rest/v1/auth/session", null).body();
            // The session holds the user name and administrator roles such as maintaining users
            // and SOAP access.
            assertTrue(session.contains("\"alice\"") && session.contains("AR_MAINTAIN_USERS")
                    && session.contains("AR_SOAP_ACCESS"), session);

            // After logout the session endpoint answers 401.
            assertEquals(200, app.http("POST", "/rest/v1/auth/logout", null).statusCode());
            assertEquals(401, app.http("GET", "/rest/v1/auth/session", null).statusCode());
            // A wrong password gives 401 and sets no cookie.
            HttpResponse<String> wrong = app.http("POST", LOGIN, "{\"username\":\"alice\",\"password\":\"bad\"}");
            assertEquals(401, wrong.statusCode());
            assertFalse(wrong.headers().firstValue("Set-Cookie").isPresent());
            // Usernames are matched case-insensitively at login.
            assertEquals(200, app.http("POST", LOGIN, "{\"username\":\"ALICE\",\"password\":\"secret\"}").statusCode());
        }
    }

    @Test
    void usersAndGroupsAreKeptByNameAndRolesAreChecked() throws Exception {
        try (TestApp app = new TestApp().start()) {
            app.http("POST", LOGIN, ALICE);
            // The group is created with a single authorization.
            assertEquals(200, app.http("POST", "/rest/v1/admin/groups",
                    "{\"name\":\"Clerks\",\"authorizations\":[\"AR_MAINTAIN_LOCAL_REFERENCE_DATA\"]}").statusCode());
            String bob = "{\"username\":\"bob\",\"password\":\"pw\",\"groups\":[\"Clerks\"]}";
            assertEquals(200, app.http("POST", USERS, bob).statusCode());
            // users prints each name followed by its group list.
            assertEquals("alice[Administrators] bob[Clerks]", users(app));
            assertTrue(app.http("GET", "/rest/v1/admin/groups", null).body()
                    .contains("{\"name\":\"Clerks\",\"authorizations\":[\"AR_MAINTAIN_LOCAL_REFERENCE_DATA\"]}"));
            // Names are unique case-insensitively, and the system user's name is taken as well;
            // both give 422 with the body DUPLICATE_NAME.
            for (String duplicate : new String[] {"BOB", "system"}) {
                HttpResponse<String> refused = app.http("POST", USERS, "{\"username\":\"" + duplicate + "\"}");
                assertEquals("422 DUPLICATE_NAME", refused.statusCode() + " " + refused.body());
            }
            // Naming a group that does not exist is refused with 422.
            assertEquals(422, app.http("POST", USERS, "{\"username\":\"carol\",\"groups\":[\"X\"]}").statusCode());

            // The second user only has the reference data role, so changing recipients and adding
            // users both give 403.
            app.http("POST", LOGIN, "{\"username\":\"bob\",\"password\":\"pw\"}");
            assertEquals(403, app.http("PUT", "/rest/v1/config/additional_recipients", "[]").statusCode());
            assertEquals(403, app.http("POST", USERS, bob).statusCode());

            // Deleting a group removes it from its members without deleting them.
            app.http("POST", LOGIN, ALICE);
            assertEquals(200, app.http("DELETE", "/rest/v1/admin/groups/Clerks", null).statusCode());
            assertEquals("alice[Administrators] bob[]", users(app));
            assertEquals(200, app.http("DELETE", USERS + "/bob", null).statusCode());
            assertEquals("alice[Administrators]", users(app));
        }
    }

    @Test
    void soapLogonNeedsTheRightPasswordAndRefusesSystemUsers() throws Exception {
        try (TestApp app = new TestApp().start()) {
            app.http("POST", LOGIN, ALICE);
            // The system user gets a known password so that only its kind, not a wrong password,
            // can explain the refusal.
            DataSession.run(app.get(SessionContext.class), tx -> new LocalUserDao(tx).findSystemUser()
                    .setPasswordHash(UserCredentials.hashPassword("sys")));
            assertEquals(200, soapStatus(app, "alice:secret"));
            assertEquals(401, soapStatus(app, "alice:wrong"));
            assertEquals(401, soapStatus(app, "system:sys"));
        }
    }

    /**
     * Reads the user list with Jackson; each user's group list prints in list form, for example
     * [Administrators].
     */
    private static String users(TestApp app) throws Exception {
        User[] users = new ObjectMapper().readValue(app.http("GET", USERS, null).body(), User[].class);
        return Arrays.stream(users).map(user -> user.getUsername() + user.getGroups()).collect(Collectors.joining(" "));
    }

    /**
     * Posts a minimal getVersionData envelope with Basic authentication; only the status code
     * matters. A new HttpClient is used, so no session from the REST login goes along and only the
     * Basic header authenticates.
     */
    private static int soapStatus(TestApp app, String user) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(app.uri("/soap/v1"))
                .header("Content-Type", "text/xml")
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes()))
                .POST(HttpRequest.BodyPublishers.ofString("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/"
                        + "envelope/\"><s:Body><v:getVersionData xmlns:v=\"urn://bics2/application-manager/v1\"/>"
                        + "</s:Body></s:Envelope>"))
                .build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).statusCode();
    }
}
