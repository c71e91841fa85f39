/*
 * Exercises the personal-data controller against a locally served reference data set. Each test
 * starts a stub HTTP server, points a fresh app at it, runs one download and only then fetches the
 * controller, so that type, country and nationality keys can be checked and turned into labels.
 * The tests save hulls and addresses, read them back in several languages, re-key and delete them,
 * and check the validation errors for bad hull input.
 */
package nl.raldarel.bics2.applic.spa.personal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import nl.raldarel.bics2.api.model.Address;
import nl.raldarel.bics2.api.model.EErrorMessage;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.Hull;
import nl.raldarel.bics2.api.model.IdObject;
import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.applic.spa.SpaValidationException;
import nl.raldarel.bics2.applic.spa.referencedata.IReferencedataUpdater;
import nl.raldarel.bics2.applic.spa.referencedata.ReferenceDataTest;
import nl.raldarel.bics2.standin.ReferenceDataServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpaPersonalControllerTest {

    private HttpServer server;
    private TestApp app;
    private ISpaPersonalController controller;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the server pick a free port, which serving then writes into the app's
        // config.
        server = ReferenceDataServer.start(0, ReferenceDataTest.DATA);
        app = ReferenceDataTest.serving(new TestApp(), server);
        // The download must finish before any save, because saved hulls and addresses refer to
        // reference keys that are checked against the downloaded data.
        app.get(IReferencedataUpdater.class).triggerUpdater();
        controller = app.get(ISpaPersonalController.class);
    }

    @AfterEach
    void stop() throws Exception {
        app.close();
        server.stop(0);
    }

    @Test
    void hullsAndAddressesSavedListedInTheLanguageChangedAndRemoved() {
        controller.saveAddress(new Address().identification("A1").organization("Rederij").country(id("NL")));
        controller.saveAddress(new Address().givenName("Piet").familyName("Jansen").nationality(id("BE")));
        controller.saveHull(new Hull().name("Alpha").identification("02345678").codeList("ENI").type(id("8010"))
            .ownerAddress(id("A1")).lengthM(new BigDecimal("110.5")));
        controller.saveHull(new Hull().name("Beta").identification("1234567").codeList("IMO").type(id("8020")));

        // Hulls are keyed by domain key, which for a hull with a valid identification equals that
        // identification.
        Hull alpha = hulls(ELanguage.EN).get("02345678");
        // Labels are resolved in the requested language at read time: type "8010" reads as "Motor
        // freighter" in English, the owner link shows the owning address's organization, and the
        // length comes back unchanged.
        assertEquals(List.of("Motor freighter", "Rederij", new BigDecimal("110.5")),
            List.of(alpha.getType().getLabel(), alpha.getOwnerAddress().getLabel(), alpha.getLengthM()));
        assertEquals("Motortankschip", hulls(ELanguage.NL).get("1234567").getType().getLabel());
        // Index 1 is the second address saved, the one with a nationality, here labelled in
        // French.
        List<Address> addresses = controller.getAddresses(ELanguage.FR);
        assertEquals("Belgique", addresses.get(1).getNationality().getLabel());

        // Saving with an existing domain key updates that hull; because the identification
        // changes, its key moves from "1234567" to "7654321" and the old key disappears.
        controller.saveHull(new Hull().domainKey("1234567").name("Beta").identification("7654321").codeList("IMO"));
        controller.deleteHull("02345678");
        assertEquals(List.of("7654321"), List.copyOf(hulls(ELanguage.EN).keySet()));
        controller.deleteAddress(addresses.get(1).getDomainKey());
        assertEquals(List.of("A1"), controller.getAddresses(ELanguage.EN).stream().map(Address::getDomainKey)
            .collect(Collectors.toList()));
    }

    @Test
    void invalidHullIdIsRefusedAndAnUnknownIdKeptUnderTheName() {
        SpaValidationException e = assertThrows(SpaValidationException.class,
            () -> controller.saveHull(new Hull().name("Gamma").identification("123").codeList("ENI")));
        assertEquals(EErrorMessage.INVALID_HULL_ID, e.getErrorMessage());
        // A type key absent from the reference data is refused even when no identification is
        // given.
        assertEquals(EErrorMessage.UNKNOWN_DOMAIN_KEY, assertThrows(SpaValidationException.class,
            () -> controller.saveHull(new Hull().name("Gamma").type(id("9999")))).getErrorMessage());

        // "00000000" under code list NOS passes, and the hull is then found under its name rather
        // than its identification.
        controller.saveHull(new Hull().name("Gamma").identification("00000000").codeList("NOS"));
        assertEquals("NOS", hulls(ELanguage.EN).get("Gamma").getCodeList());
    }

    @Test
    void senderAddressIsTheHomeAccountAddress() {
        // Before a demo address is saved, the sender address is an object with no id rather than
        // null.
        assertNull(controller.getSenderAddress(ELanguage.EN).getId());
        controller.saveDemoAddress();
        assertEquals("900099999", controller.getSenderAddress(ELanguage.EN).getIdentification());
    }

    private Map<String, Hull> hulls(ELanguage language) {
        // Collectors.toMap throws on a duplicate key, so this also checks that domain keys are
        // unique.
        return controller.getHulls(language).stream().collect(Collectors.toMap(Hull::getDomainKey, Function.identity()));
    }

    private static IdObject id(String key) {
        return new IdObject().id(key);
    }
}
