/*
 * Drives reporting of a voyage's reporting units end to end against a messaging server and a
 * reference data server, both started once for the class on free local ports. Each test calls
 * start, which writes the home account and ERI address, loads reference data, starts a fresh app
 * and imports one voyage. The report helper then sends unit 0 as ERINOT and unit 1 as PAXLST from
 * the dashboard. Answers arrive asynchronously, so every check goes through await, which polls
 * until the expected value appears. The tests cover confirmed, rejected and failed reports, demo
 * mode, a missing home account, and reporting by mail with extra recipients.
 */
package nl.raldarel.bics2.applic.reporting;

import static nl.raldarel.bics2.applic.entity.message.EMessageNotificationType.MODIFICATION;
import static nl.raldarel.bics2.applic.entity.message.EMessageNotificationType.NEW;
import static nl.raldarel.bics2.common.entity.message.EMessageType.ERINOT;
import static nl.raldarel.bics2.common.entity.message.EMessageType.PAXLST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.Resources;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.ESummaryViewType;
import nl.raldarel.bics2.api.model.MessageInfo;
import nl.raldarel.bics2.applic.Bics2Settings;
import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.applic.entity.message.EMessageNotificationType;
import nl.raldarel.bics2.applic.persistence.access.IEventLogFacade;
import nl.raldarel.bics2.applic.persistence.access.IFileQueryFacade;
import nl.raldarel.bics2.applic.soapservice.AMSoapService;
import nl.raldarel.bics2.applic.soapservice.EAMFileFormat;
import nl.raldarel.bics2.applic.soapservice.EAMFileSelection;
import nl.raldarel.bics2.applic.soapservice.EAMFileSetup;
import nl.raldarel.bics2.applic.spa.file.summary.ISummaryController;
import nl.raldarel.bics2.applic.spa.referencedata.IReferencedataUpdater;
import nl.raldarel.bics2.applic.spa.referencedata.ReferenceDataTest;
import nl.raldarel.bics2.applic.spa.rest.IDashboardController;
import nl.raldarel.bics2.applic.spa.rest.ISpaFileController;
import nl.raldarel.bics2.common.access.comm.EAccountType;
import nl.raldarel.bics2.common.access.comm.ELocationType;
import nl.raldarel.bics2.common.access.comm.ERunMode;
import nl.raldarel.bics2.common.access.comm.HomeAccountConfig;
import nl.raldarel.bics2.common.access.comm.LocalRecipientCondition;
import nl.raldarel.bics2.common.access.comm.LocalRecipientsConfig;
import nl.raldarel.bics2.common.access.comm.LocalRecipientsConfigEntry;
import nl.raldarel.bics2.common.access.comm.SenderConfig;
import nl.raldarel.bics2.common.access.comm.ServerAddress;
import nl.raldarel.bics2.common.access.config.IConfigDataService;
import nl.raldarel.bics2.standin.MessagingServer;
import nl.raldarel.bics2.standin.ReferenceDataServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ReportingTest {

    /**
     * Used as account username, sender address and the mailbox that answers are mailed to.
     */
    private static final String SKIPPER = "skipper@rederij.invalid";

    /**
     * Shared by all tests; the ports are chosen once, before the messaging server is started on
     * them.
     */
    private static HttpServer referenceData;
    private static int eriPort;
    private static int smtpPort;
    private static int pop3Port;

    private TestApp app;
    private IDashboardController dashboard;

    @BeforeAll
    static void startServers() throws Exception {
        referenceData = ReferenceDataServer.start(0, Path.of("stubs/nl/raldarel/bics2/standin/referencedata.json"));
        eriPort = freePort();
        smtpPort = freePort();
        pop3Port = freePort();
        // The ERI port is reached over HTTP through the address written by saveAccount, the SMTP
        // and POP3 ports by mail and mails.
        MessagingServer.start(eriPort, smtpPort, pop3Port, "eri@messaging.invalid");
    }

    @AfterAll
    static void stopServers() {
        referenceData.stop(0);
    }

    @AfterEach
    void stop() throws Exception {
        // Each test creates its own app in start, so closing it here keeps the tests apart.
        app.close();
    }

    @Test
    void reportedNewAnsweredAndModifiedThroughTheWebService() throws Exception {
        // The file is saved once unchanged through the SPA controller before both units are
        // reported as NEW.
        int fileId = start(EAccountType.WEBSERVICE, voyage());
        ISpaFileController files = app.get(ISpaFileController.class);
        files.saveVoyageFile(files.getVoyageFileById(fileId, ELanguage.EN), false, ELanguage.EN);
        report(0, NEW);
        report(1, NEW);
        assertStates("ACTIVE_REPORTED CONFIRMED", "ACTIVE_REPORTED CONFIRMED");
        // The communication log must show both the sent ERINOT and an answer from the ERI address
        // that saveAccount configured.
        String log = Files.readString(Path.of(System.getProperty("java.io.tmpdir"), "bics2-test-logs/communication.log"));
        assertTrue(log.contains("EriTransport - Sent ERINOT") && log.contains("EriTransport - Answer from http://127.0.0.1:"
                + eriPort + "/eri"), log);
        IFileQueryFacade queries = app.get(IFileQueryFacade.class);
        String reference = queries.findFile(fileId).entity().getCommonAccessReference();
        // The common access reference has a fixed length of 35 characters.
        assertEquals(35, reference.length());

        // Saving an unchanged file leaves needsUpdate false; only changing the voyage number marks
        // the unit as needing an update report.
        files.saveVoyageFile(files.getVoyageFileById(fileId, ELanguage.EN), false, ELanguage.EN);
        assertFalse(queries.findFile(fileId).getCargoVoyage(unitId(0)).entity().needsUpdate());
        files.saveVoyageFile(files.getVoyageFileById(fileId, ELanguage.EN).voyageNumber("R-18"), false, ELanguage.EN);
        assertTrue(queries.findFile(fileId).getCargoVoyage(unitId(0)).entity().needsUpdate());
        report(0, MODIFICATION);
        assertStates("ACTIVE_REPORTED CONFIRMED", "ACTIVE_REPORTED CONFIRMED");
        // History is sorted, so MODIFICATION precedes NEW whatever order the dashboard returns.
        assertEquals(List.of("MODIFICATION CONFIRMED null", "NEW CONFIRMED null"), history());
        // A modification report keeps the reference obtained from the first report.
        assertEquals(reference, queries.findFile(fileId).entity().getCommonAccessReference());
    }

    @Test
    void rejectedWithTheServersCodeFailedWithoutServerAndAnsweredInDemoMode() throws Exception {
        // Moving the ETA hour earlier and dropping the birth date makes the server reject both
        // units, each with its own external code.
        start(EAccountType.WEBSERVICE, voyage().replace("<ETA>2030-05-01T20", "<ETA>2030-05-01T06")
                .replace("<DateOfBirth>1990-11-23</DateOfBirth>", ""));
        report(0, NEW);
        report(1, NEW);
        assertStates("ACTIVE_UNREPORTED REJECTED", "ACTIVE_UNREPORTED REJECTED");
        MessageInfo rejected = dashboard.getCommunicationHistory(unitId(0), ERINOT).get(0);
        assertEquals(List.of("E13", true), List.of(rejected.getExternalErrorCode(),
                rejected.getExternalErrorMessage().contains("NLNIJ")));
        assertEquals("E21", dashboard.getCommunicationHistory(unitId(1), PAXLST).get(0).getExternalErrorCode());

        // A new free port with no server behind it makes the next report fail with
        // CONNECTION_FAILED, while unit 1 keeps its earlier rejection.
        saveAccount(EAccountType.WEBSERVICE, ERunMode.RUN, freePort());
        report(0, NEW);
        assertStates("ACTIVE_UNREPORTED FAILED", "ACTIVE_UNREPORTED REJECTED");
        assertEquals(List.of("NEW FAILED CONNECTION_FAILED", "NEW REJECTED null"), history());

        // In demo mode the report is confirmed even though the configured port has no server.
        saveAccount(EAccountType.WEBSERVICE, ERunMode.DEMO, freePort());
        report(1, NEW);
        assertStates("ACTIVE_UNREPORTED FAILED", "ACTIVE_REPORTED CONFIRMED");

        // An empty home account makes the next report fail with NO_HOME_ACCOUNT; the new history
        // entry appears asynchronously, hence await.
        app.get(IConfigDataService.class).saveLocalConfig(new HomeAccountConfig());
        report(0, NEW);
        await(List.of("NEW FAILED CONNECTION_FAILED", "NEW FAILED NO_HOME_ACCOUNT", "NEW REJECTED null"), this::history);
    }

    @Test
    void reportedByMailWithCopiesAndUnusableAnswersLogged() throws Exception {
        start(EAccountType.MAIL, voyage());
        LocalRecipientsConfig recipients = new LocalRecipientsConfig();
        // Extra ERINOT recipients chosen by the origin's ISRS part; the expected counts of one and
        // zero show that only the first condition matches this voyage.
        recipients.setRecipients(ERINOT, List.of(recipient("port@rotterdam.invalid", "NLRTM"), recipient("port@antwerp.invalid", "BEANR")));
        app.get(IConfigDataService.class).saveLocalConfig(recipients);
        report(0, NEW);
        assertStates("ACTIVE_REPORTED CONFIRMED");
        await(List.of(1, 0), () -> List.of(mails("port@rotterdam.invalid"), mails("port@antwerp.invalid")));

        // One answer points to a message id the app never sent and one text is no answer at all;
        // each must turn into an event log with its own internal error.
        mail("{\"messageId\": \"R1\", \"previousMessageId\": \"M42\", \"accepted\": true}");
        mail("not an answer");
        await(List.of("INVALID_RESPONSE_RECEIVED", "RESPONSE_RECEIVED_FOR_UNKNOWN_MESSAGE"), () -> app.get(IEventLogFacade.class)
                .getEventLogs().stream().map(log -> log.getInternalErrorMessage().name()).sorted().collect(Collectors.toList()));
    }

    /**
     * The account and ERI address are saved and reference data loaded before start, so the app
     * starts with a usable configuration. The id returned is that of the first active summary,
     * which is the imported voyage because the app is new.
     */
    private int start(EAccountType type, String voyageXml) throws Exception {
        app = ReferenceDataTest.serving(new TestApp(), referenceData);
        saveAccount(type, ERunMode.RUN, eriPort);
        app.get(IReferencedataUpdater.class).triggerUpdater();
        app.start();
        dashboard = app.get(IDashboardController.class);
        app.get(AMSoapService.class).createFile(EAMFileSetup.VOYAGE, EAMFileFormat.BICSXML, voyageXml, "voyage.xml", null,
                new EAMFileSelection[] { EAMFileSelection.ALL });
        return app.get(ISummaryController.class).getSummaries(ESummaryViewType.ACTIVE, ELanguage.EN).get(0).getId();
    }

    /**
     * Rewrites the ERI address so a test can point reporting at the shared server or at an unused
     * port, then saves a home account that uses the shared SMTP and POP3 ports.
     */
    private void saveAccount(EAccountType type, ERunMode runMode, int port) throws Exception {
        Files.writeString(app.get(Bics2Settings.class).getDataFolder().toPath().resolve("config/global_message.json"),
                "{\"eriServiceUrl\": \"http://127.0.0.1:" + port + "/eri\"}");
        HomeAccountConfig account = new HomeAccountConfig();
        account.setAccountType(type);
        account.setRunMode(runMode);
        account.setUsername(SKIPPER);
        account.setPassword("secret");
        SenderConfig sender = new SenderConfig();
        sender.setSenderId("RDM");
        sender.setEmailAddress(SKIPPER);
        account.setSender(sender);
        account.setPop3Server(new ServerAddress("127.0.0.1", pop3Port, false));
        account.setSmtpServer(new ServerAddress("127.0.0.1", smtpPort, false));
        app.get(IConfigDataService.class).saveLocalConfig(account);
    }

    /**
     * A voyage with a dangerous good and two persons.
     */
    private static String voyage() throws Exception {
        return Resources.toString(Resources.getResource(ReportingTest.class, "voyage.xml"), StandardCharsets.UTF_8);
    }

    /**
     * Indexes the reporting units of the first active summary; index 0 is reported as ERINOT and
     * index 1 as PAXLST by report.
     */
    private int unitId(int index) {
        return app.get(ISummaryController.class).getSummaries(ESummaryViewType.ACTIVE, ELanguage.EN).get(0).getReportingUnits()
                .get(index).getId();
    }

    /**
     * Only a NEW report passes the reporting point TC-NIJ; other notification types pass null.
     */
    private void report(int unit, EMessageNotificationType notificationType) {
        dashboard.reportMessage(unitId(unit), notificationType == NEW ? "TC-NIJ" : null,
                unit == 0 ? ERINOT : PAXLST, null, notificationType);
    }

    /**
     * Each unit becomes "operational message" status text, and limit keeps units beyond the
     * expected count out of the comparison.
     */
    private void assertStates(String... expected) throws Exception {
        await(List.of(expected), () -> app.get(ISummaryController.class).getSummaries(ESummaryViewType.ACTIVE, ELanguage.EN).get(0)
                .getReportingUnits().stream().limit(expected.length)
                .map(unit -> unit.getOperationalStatus() + " " + unit.getMessageStatus()).collect(Collectors.toList()));
    }

    /**
     * Calls actual once and then up to 100 more times at 200 ms intervals, about twenty seconds,
     * until it equals expected. The final assertEquals reports the last value seen, and equals
     * means the expected value must have the same collection type.
     */
    private static void await(Object expected, Callable<Object> actual) throws Exception {
        Object value = actual.call();
        for (int i = 0; i < 100 && !expected.equals(value); i++) {
            Thread.sleep(200);
            value = actual.call();
        }
        assertEquals(expected, value);
    }

    /**
     * Each entry becomes "type status internalError", for example NEW CONFIRMED null when there is
     * no internal error; sorting makes the order independent of the dashboard.
     */
    private List<String> history() throws Exception {
        return dashboard.getCommunicationHistory(unitId(0), ERINOT).stream()
                .map(info -> info.getNotificationType() + " " + info.getStatus() + " " + info.getInternalErrorMessage()).sorted()
                .collect(Collectors.toList());
    }

    /**
     * Sends plain text over SMTP from the address the messaging server was started with to the
     * skipper's mailbox, where the app picks it up as an answer.
     */
    private static void mail(String text) throws Exception {
        Properties smtp = new Properties();
        smtp.put("mail.smtp.host", "127.0.0.1");
        smtp.put("mail.smtp.port", String.valueOf(smtpPort));
        MimeMessage mail = new MimeMessage(Session.getInstance(smtp));
        mail.setFrom("eri@messaging.invalid");
        mail.setRecipients(Message.RecipientType.TO, SKIPPER);
        mail.setText(text);
        Transport.send(mail);
    }

    /**
     * Builds a recipient entry that matches when the origin location has the given ISRS part.
     */
    private static LocalRecipientsConfigEntry recipient(String address, String originIsrsPart) {
        LocalRecipientCondition condition = new LocalRecipientCondition();
        condition.setLocationType(ELocationType.ORIGIN);
        condition.setIsrsPart(originIsrsPart);
        LocalRecipientsConfigEntry entry = new LocalRecipientsConfigEntry();
        entry.setEmailAddress(address);
        entry.setConditions(List.of(condition));
        return entry;
    }

    /**
     * Logs in over POP3 with the address as both username and password and counts the inbox
     * read-only. A MessagingException is rethrown unchecked so callers need not declare it.
     */
    private static int mails(String address) {
        try (Store store = Session.getInstance(new Properties()).getStore("pop3")) {
            store.connect("127.0.0.1", pop3Port, address, address);
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            return inbox.getMessageCount();
        } catch (MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Binds port 0 to let the system choose a port, reads it and closes the socket so a server can
     * bind it next.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
