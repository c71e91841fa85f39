/*
 * Tests the dashboard controller on files imported through the SOAP file service. Each test gets a
 * fresh app with downloaded reference data; importFile reads a voyage XML resource and returns the
 * id of the newest active file. One test follows files through the active and archived views,
 * deletion, and cleanup of deleted files. The other walks one voyage's reporting unit through
 * reporting, manual confirmation and rejection, resending and ending, checking allowed
 * notification types, error codes, the status poll and the communication history.
 */
package nl.raldarel.bics2.applic.spa.rest;

import static nl.raldarel.bics2.common.entity.message.EMessageType.ERINOT;
import static nl.raldarel.bics2.common.entity.message.EMessageType.PAXLST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.Resources;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import nl.raldarel.bics2.api.NotFoundException;
import nl.raldarel.bics2.api.model.AdditionalMessageInfo;
import nl.raldarel.bics2.api.model.EErrorMessage;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.ESummaryViewType;
import nl.raldarel.bics2.api.model.FileSummary;
import nl.raldarel.bics2.api.model.ReportingUnitSummary;
import nl.raldarel.bics2.api.model.SendInfo;
import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.applic.entity.message.EMessageNotificationType;
import nl.raldarel.bics2.applic.persistence.access.IAMFileDataFacade;
import nl.raldarel.bics2.applic.soapservice.AMSoapService;
import nl.raldarel.bics2.applic.soapservice.EAMFileFormat;
import nl.raldarel.bics2.applic.soapservice.EAMFileSelection;
import nl.raldarel.bics2.applic.soapservice.EAMFileSetup;
import nl.raldarel.bics2.applic.spa.SpaValidationException;
import nl.raldarel.bics2.applic.spa.file.summary.ISummaryController;
import nl.raldarel.bics2.applic.spa.referencedata.IReferencedataUpdater;
import nl.raldarel.bics2.applic.spa.referencedata.ReferenceDataTest;
import nl.raldarel.bics2.applic.spa.status.ISpaStatusController;
import nl.raldarel.bics2.standin.ReferenceDataServer;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

public class SpaDashboardControllerTest {

    private HttpServer server;
    private TestApp app;
    private IDashboardController dashboard;

    @BeforeEach
    void start() throws Exception {
        // Same stub data set as ReferenceDataTest.DATA.
        server = ReferenceDataServer.start(0, Path.of("stubs/nl/raldarel/bics2/standin/referencedata.json"));
        app = ReferenceDataTest.serving(new TestApp(), server);
        app.get(IReferencedataUpdater.class).triggerUpdater();
        dashboard = app.get(IDashboardController.class);
    }

    @AfterEach
    void stop() throws Exception {
        app.close();
        server.stop(0);
    }

    /**
     * A BICS XML document of a voyage with cargo and two persons, reported to the traffic centre.
     */
    public static String voyageXml(String trafficCentre) throws Exception {
        // Every occurrence of "TC-NIJ" in the resource is replaced, so passing "TC-NIJ" returns it
        // unchanged.
        return Resources.toString(Resources.getResource(SpaDashboardControllerTest.class, "reported-voyage.xml"),
            StandardCharsets.UTF_8).replace("TC-NIJ", trafficCentre);
    }

    private List<FileSummary> summaries(ESummaryViewType viewType) {
        // English summaries of one view, listed newest first.
        return app.get(ISummaryController.class).getSummaries(viewType, ELanguage.EN);
    }

    private List<Integer> ids(ESummaryViewType viewType) {
        return summaries(viewType).stream().map(FileSummary::getId).collect(Collectors.toList());
    }

    private int importFile() throws Exception {
        app.get(AMSoapService.class).createFile(EAMFileSetup.VOYAGE, EAMFileFormat.BICSXML, voyageXml("TC-NIJ"),
            "voyage.xml", null, new EAMFileSelection[] { EAMFileSelection.ALL });
        // Index 0 is the file just imported, because the active view lists newest first.
        return summaries(ESummaryViewType.ACTIVE).get(0).getId();
    }

    @Test
    void filesListedPerViewArchivedDeletedAndCleanedUp() throws Exception {
        int first = importFile();
        int second = importFile();
        int third = importFile();
        // Archiving moves only that file; the other two stay active, still newest first.
        dashboard.archiveFile(third);
        assertEquals(List.of(second, first), ids(ESummaryViewType.ACTIVE));
        assertEquals(List.of(third), ids(ESummaryViewType.ARCHIVED));
        FileSummary summary = summaries(ESummaryViewType.ACTIVE).get(0);
        // Index 1 of the reporting units is the second unit of the imported file, still PLANNED
        // because nothing has been reported.
        assertEquals(List.of("Johanna", "Rotterdam", "PLANNED"), List.of(summary.getVesselName(), summary.getOrigin(),
            summary.getReportingUnits().get(1).getOperationalStatus()));

        dashboard.deleteFile(second);
        dashboard.deleteFile(third);
        assertEquals(List.of(first), ids(ESummaryViewType.ACTIVE));
        assertEquals(List.of(), ids(ESummaryViewType.ARCHIVED));
        // An id with no file gives NotFoundException rather than a validation error.
        assertThrows(NotFoundException.class, () -> dashboard.archiveFile(9999));

        IAMFileDataFacade fileDataFacade = app.get(IAMFileDataFacade.class);
        // cleanupDeletedFile takes a cutoff time and returns whether it removed a file: with a
        // cutoff a minute back nothing qualifies; with one a minute ahead, the two deleted files
        // go one per call, and the third call finds none.
        assertFalse(fileDataFacade.cleanupDeletedFile(DateTime.now().minusMinutes(1)));
        assertTrue(fileDataFacade.cleanupDeletedFile(DateTime.now().plusMinutes(1)));
        assertTrue(fileDataFacade.cleanupDeletedFile(DateTime.now().plusMinutes(1)));
        assertFalse(fileDataFacade.cleanupDeletedFile(DateTime.now().plusMinutes(1)));
    }

    @Test
    void reportedNewAnsweredManuallyFollowedUpAndListedInTheHistory() throws Exception {
        int file = importFile();
        // Unit 0 is the voyage; unit 1, used later, carries the persons.
        int voyage = unit(0).getId();
        SendInfo sendInfo = dashboard.getSendInfo(voyage, ERINOT, ELanguage.NL);
        // The reporting point is labelled in Dutch, and NEW is the only allowed type before any
        // report.
        assertEquals("Verkeerspost Nijmegen", sendInfo.getReportingPoints().get(0).getLabel());
        assertEquals(List.of("NEW"), names(sendInfo));

        ISpaStatusController status = app.get(ISpaStatusController.class);
        // The sleeps put lastCheck strictly after the import and before the report, so only the
        // report can count as a dashboard change.
        Thread.sleep(5);
        DateTime lastCheck = DateTime.now();
        Thread.sleep(5);
        assertFalse(status.getStatus(lastCheck, lastCheck, lastCheck, ESummaryViewType.ACTIVE).getDashboardUpdated());
        // Reports to a traffic centre other than the one in the file, with one copy e-mail address
        // that is then stored with the send info.
        dashboard.reportMessage(voyage, "TC-DUI", ERINOT, new AdditionalMessageInfo().addEmailAddressesItem("cc@x.nl"),
            EMessageNotificationType.NEW);
        assertTrue(status.getStatus(lastCheck, lastCheck, lastCheck, ESummaryViewType.ACTIVE).getDashboardUpdated());
        // The ARCHIVED view does not see changes to active files.
        assertFalse(status.getStatus(lastCheck, lastCheck, lastCheck, ESummaryViewType.ARCHIVED).getDashboardUpdated());

        // While this report waits for an answer, a second NEW is refused.
        assertEquals(List.of("ACTIVE_REPORTING_NEW", "WAITING_FOR_REFERENCE_UPDATE"), states(unit(0)));
        assertEquals(List.of("cc@x.nl"), dashboard.getSendInfo(voyage, ERINOT, ELanguage.EN).getEmailAddresses());
        assertRefused(EErrorMessage.MESSAGE_NOT_ALLOWED, () -> dashboard.reportMessage(voyage, null, ERINOT, null,
            EMessageNotificationType.NEW));

        // Confirming by hand settles the pending report and moves the unit to ACTIVE_REPORTED.
        dashboard.forceConfirm(voyage, ERINOT);
        assertEquals(List.of("ACTIVE_REPORTED", "CONFIRMED_MANUALLY"), states(unit(0)));
        // After confirmation only follow-up types are offered.
        assertEquals(List.of("MODIFICATION", "CANCELLATION", "INTERRUPTION", "END_OF_VOYAGE"),
            names(dashboard.getSendInfo(voyage, ERINOT, ELanguage.EN)));
        dashboard.reportMessage(voyage, null, ERINOT, null, EMessageNotificationType.INTERRUPTION);
        // The rejection applies to the pending interruption while the voyage stays reported; with
        // nothing pending, a second rejection is refused.
        dashboard.forceReject(voyage, ERINOT);
        assertEquals(List.of("ACTIVE_REPORTED", "REJECTED_MANUALLY"), states(unit(0)));
        assertRefused(EErrorMessage.NO_MESSAGE_AWAITING_ANSWER, () -> dashboard.forceReject(voyage, ERINOT));
        int persons = unit(1).getId();
        // The persons unit was never reported, so an interruption for it is not allowed.
        assertRefused(EErrorMessage.MESSAGE_NOT_ALLOWED, () -> dashboard.reportMessage(persons, null, PAXLST, null,
            EMessageNotificationType.INTERRUPTION));
        // An unknown traffic centre is refused with an error code.
        assertRefused(EErrorMessage.UNKNOWN_DOMAIN_KEY, () -> dashboard.resendNew(voyage, "TC-XXX", ERINOT, null));
        dashboard.resendNew(voyage, "TC-NIJ", ERINOT, null);
        dashboard.forceConfirm(voyage, ERINOT);

        // History lists each message in sending order with its notification type, manual status
        // and the provider of the traffic centre it went to: the first two to the centre of the
        // first report, the last to the file's own centre.
        assertEquals(List.of("NEW CONFIRMED_MANUALLY Wasserstraßen- und Schifffahrtsverwaltung", "INTERRUPTION "
            + "REJECTED_MANUALLY Wasserstraßen- und Schifffahrtsverwaltung", "NEW CONFIRMED_MANUALLY Rijkswaterstaat"), dashboard.getCommunicationHistory(voyage, ERINOT).stream()
                .map(info -> info.getNotificationType() + " " + info.getStatus() + " " + info.getProviderName())
                .collect(Collectors.toList()));

        // The file appears in the archived view once the end-of-voyage report is confirmed.
        dashboard.reportEndAndArchiveFile(voyage, ERINOT, null);
        dashboard.forceConfirm(voyage, ERINOT);
        assertEquals(List.of(file), ids(ESummaryViewType.ARCHIVED));
    }

    private ReportingUnitSummary unit(int index) {
        return summaries(ESummaryViewType.ACTIVE).get(0).getReportingUnits().get(index);
    }

    private static List<String> states(ReportingUnitSummary unit) {
        return List.of(unit.getOperationalStatus(), unit.getMessageStatus());
    }

    private static List<String> names(SendInfo sendInfo) {
        return sendInfo.getAllowedNotificationTypes().stream().map(Enum::name).collect(Collectors.toList());
    }

    /**
     * Runs the action and checks that it throws SpaValidationException carrying exactly this error
     * code.
     */
    private static void assertRefused(EErrorMessage error, Executable action) {
        assertEquals(error, assertThrows(SpaValidationException.class, action).getErrorMessage());
    }
}
