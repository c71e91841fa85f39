/*
 * Starts the whole program on a free port and checks over HTTP that a public REST call passes
 * without login, a session-guarded one answers 401, and the SOAP service publishes its WSDL.
 */
package nl.raldarel.bics2.applic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class Bics2MainTest {

    @Test
    void startedProgramServesRestWithSessionsAndSoap() throws Exception {
        try (TestApp app = new TestApp().start()) {
            assertNotEquals(401, app.http("GET", "/rest/v1/translations?language=NL", null).statusCode());
            assertEquals(401, app.http("GET", "/rest/v1/status/updates", null).statusCode());
            HttpResponse<String> wsdl = app.http("GET", "/soap/v1?wsdl", null);
            assertEquals(200, wsdl.statusCode());
            // The namespace in the WSDL shows that the application-manager service itself
            // answered, not just any page with status 200.
            assertTrue(wsdl.body().contains("urn://bics2/application-manager/v1"));
        }
    }
}
