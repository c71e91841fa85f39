/*
 * Requests the translations over HTTP from a started app in each language. For each, it checks
 * that every error message constant has a translation, that the registration notification keeps
 * its "{{ manualRegistrationBefore }}" placeholder, and that an update-available notification
 * exists.
 */
package nl.raldarel.bics2.applic.spa.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.http.HttpResponse;

import nl.raldarel.bics2.api.model.EErrorMessage;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.applic.TestApp;

import org.junit.jupiter.api.Test;

class SpaRestTranslationServiceTest {

    @Test
    void everyLanguageTranslatesTheKeysOfTheProgram() throws Exception {
        try (TestApp app = new TestApp().start()) {
            for (ELanguage language : ELanguage.values()) {
                HttpResponse<String> answer = app.http("GET", "/rest/v1/translations?language=" + language, null);
                assertEquals(200, answer.statusCode());
                JsonObject translations = JsonParser.parseString(answer.body()).getAsJsonObject();
                for (EErrorMessage error : EErrorMessage.values()) {
                    // The language and constant name in the message show which pair lacks a
                    // translation.
                    assertNotNull(translations.getAsJsonObject("EErrorMessage").get(error.name()), language + " " + error);
                }
                JsonObject notifications = translations.getAsJsonObject("Notification");
                assertTrue(notifications.get("AUTH_REGISTRATION").getAsString().contains("{{ manualRegistrationBefore }}"));
                assertNotNull(notifications.get("UPDATE_AVAILABLE"), language.name());
            }
        }
    }
}
