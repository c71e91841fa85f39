/*
 * Exercises the SOAP service by calling AMSoapService directly through one file's life cycle:
 * create, retrieve, update, validate, dispatch, manual confirmation and rejection, history,
 * archiving and deletion. Each test gets a new reference data server and a new app whose reference
 * data is loaded before the service is fetched. Refusals are checked through assertRefused, which
 * matches part of the AMServiceException message, so each step also shows which actions the file's
 * current state forbids.
 */
package nl.raldarel.bics2.applic.soapservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.StringWriter;
import java.nio.file.Path;
import java.util.List;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.applic.spa.referencedata.IReferencedataUpdater;
import nl.raldarel.bics2.applic.spa.referencedata.ReferenceDataTest;
import nl.raldarel.bics2.applic.spa.rest.SpaDashboardControllerTest;
import nl.raldarel.bics2.standin.ReferenceDataServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AMSoapServiceTest {

    /**
     * Shared selection passed to every call that takes one.
     */
    private static final EAMFileSelection[] ALL = { EAMFileSelection.ALL };

    private HttpServer server;
    private TestApp app;
    private AMSoapService soap;

    @BeforeEach
    void start() throws Exception {
        server = ReferenceDataServer.start(0, Path.of("stubs/nl/raldarel/bics2/standin/referencedata.json"));
        app = ReferenceDataTest.serving(new TestApp(), server);
        app.get(IReferencedataUpdater.class).triggerUpdater();
        soap = app.get(AMSoapService.class);
    }

    @AfterEach
    void stop() throws Exception {
        app.close();
        server.stop(0);
    }

    @Test
    void fileCreatedUpdatedReportedAnsweredArchivedAndDeleted() throws Exception {
        // A new app's database gives the first created file id 1, which the create response must
        // confirm.
        int file = 1;
        assertTrue(soap.createFile(EAMFileSetup.VOYAGE, EAMFileFormat.BICSXML, SpaDashboardControllerTest.voyageXml(
            "TC-NIJ"), "r17.xml", "cc@rederij.nl", ALL).contains("<DossierID>1</DossierID>"));
        assertTrue(soap.retrieveFile(file, EAMFileFormat.BICSXML, ALL).contains("R-17"));
        // The update swaps the reporting point from TC-NIJ to TC-DUI.
        assertTrue(soap.updateFile(file, EAMFileFormat.BICSXML, SpaDashboardControllerTest.voyageXml("TC-DUI"), null,
            ALL).contains("<DossierID>" + file + "</DossierID>"));
        // A file with no validation problems yields an empty array.
        assertEquals(0, soap.validateFileMessages(file, EAMMessageType.ERINOT).length);

        // Dispatch returns the ids of the created messages, and the first is tracked here.
        String newMessage = soap.dispatchFileMessages(file, EAMMessageType.ERINOT, EAMMessageFunctionCode.NEW)[0];
        assertEquals(EAMMessageStatus.WAITING_FOR_REFERENCE_UPDATE, soap.getFileMessageStatus(newMessage));
        // While the NEW message is open, both an end-of-voyage report and archiving are refused.
        assertRefused("not allowed for current state: ACTIVE_REPORTING_NEW",
            () -> soap.dispatchFileMessages(file, EAMMessageType.ERINOT, EAMMessageFunctionCode.END_OF_VOYAGE));
        assertRefused("can not be archived", () -> soap.archiveFile(file));
        // Manual confirmation closes the NEW message and so allows the later steps.
        soap.performFileAction(file, EAMUserActionCode.MANUALLY_CONFIRM, EAMMessageType.ERINOT);
        assertEquals(EAMMessageStatus.CONFIRMED_MANUALLY, soap.getFileMessageStatus(newMessage));

        // RESEND is refused here, and PAXLST is refused with a function code, so it is dispatched
        // with null.
        assertRefused("No reporting point defined",
            () -> soap.dispatchFileMessages(file, EAMMessageType.ERINOT, EAMMessageFunctionCode.RESEND));
        assertRefused("ERINOT only",
            () -> soap.dispatchFileMessages(file, EAMMessageType.PAXLST, EAMMessageFunctionCode.NEW));
        String personsMessage = soap.dispatchFileMessages(file, EAMMessageType.PAXLST, null)[0];
        assertEquals(EAMMessageStatus.WAITING_FOR_REFERENCE_UPDATE, soap.getFileMessageStatus(personsMessage));
        soap.performFileAction(file, EAMUserActionCode.MANUALLY_CONFIRM, EAMMessageType.PAXLST);

        // The end-of-voyage message is rejected by hand; the V2 status is checked in its
        // marshalled form.
        String endMessage =
            soap.dispatchFileMessages(file, EAMMessageType.ERINOT, EAMMessageFunctionCode.END_OF_VOYAGE)[0];
        soap.performFileAction(file, EAMUserActionCode.MANUALLY_REJECT, EAMMessageType.ERINOT);
        assertTrue(xml(soap.getFileMessageStatusV2(endMessage, EAMLanguage.NL)).contains("REJECTED_MANUALLY"));
        // History holds both ERINOT messages in order, and the second one's text differs between
        // English and Dutch.
        List<AMMessageInfo> english = soap.getCommunicationHistory(file, EAMMessageType.ERINOT, EAMLanguage.EN);
        assertEquals(2, english.size());
        assertTrue(xml(english.get(0)).contains("<status>CONFIRMED_MANUALLY</status>"));
        assertTrue(xml(english.get(1)).contains("<notificationType>END_OF_VOYAGE</notificationType>"));
        assertNotEquals(xml(english.get(1)),
            xml(soap.getCommunicationHistory(file, EAMMessageType.ERINOT, EAMLanguage.NL).get(1)));

        // Archiving is allowed once no message is open; after deletion, retrieval and an unknown
        // id are refused with different reasons.
        soap.archiveFile(file);
        soap.deleteFile(file);
        assertRefused("has been deleted", () -> soap.retrieveFile(file, EAMFileFormat.BICSXML, ALL));
        assertRefused("Unknown file ID", () -> soap.archiveFile(file + 1));
    }

    // The value as a SOAP client receives it.
    @SuppressWarnings("unchecked")
    private static <T> String xml(T value) {
        // The JAXBElement fixes the root element name whatever the class declares; the unchecked
        // cast is needed because getClass yields a wildcard class.
        StringWriter writer = new StringWriter();
        JAXB.marshal(new JAXBElement<>(new QName("value"), (Class<T>) value.getClass(), value), writer);
        return writer.toString();
    }

    /**
     * The full message is passed as the failure text, so a wrong refusal shows its real reason.
     */
    private static void assertRefused(String reason, org.junit.jupiter.api.function.Executable call) {
        String message = assertThrows(AMServiceException.class, call).getMessage();
        assertTrue(message.contains(reason), message);
    }
}
