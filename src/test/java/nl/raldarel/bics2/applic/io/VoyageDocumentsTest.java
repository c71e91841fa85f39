/*
 * Runs the program once for the whole class against a local reference data server and logs in as
 * admin, so the shared cookie client carries a session. It then checks voyage documents through
 * AMSoapService and the PDF export REST endpoint. The public static helpers voyage, create and
 * withReferenceData can be used from other test classes.
 */
package nl.raldarel.bics2.applic.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.Resources;
import com.sun.net.httpserver.HttpServer;

import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.applic.soapservice.AMSoapService;
import nl.raldarel.bics2.applic.soapservice.EAMFileFormat;
import nl.raldarel.bics2.applic.soapservice.EAMFileSelection;
import nl.raldarel.bics2.applic.soapservice.EAMFileSetup;
import nl.raldarel.bics2.applic.spa.referencedata.IReferencedataUpdater;
import nl.raldarel.bics2.applic.spa.referencedata.ReferenceDataTest;
import nl.raldarel.bics2.standin.ReferenceDataServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The XML documents of a voyage (import, export, results) and its PDF documents.
 */
public class VoyageDocumentsTest {

    /**
     * Its cookie manager keeps the session cookie that the login in start sets and sends it with
     * the PDF requests below.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private static HttpServer server;
    private static TestApp app;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the reference data server take a free port; the app is pointed at it and its
        // reference data is loaded before it starts.
        server = ReferenceDataServer.start(0, ReferenceDataTest.DATA);
        app = withReferenceData(new TestApp(), server).start();
        // The response is not checked; the session cookie it sets goes into the cookie manager of
        // CLIENT.
        send(HttpRequest.newBuilder(app.uri("/rest/v2/auth/login")).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString("{\"username\": \"admin\", \"password\": \"Secret-1\"}")));
    }

    @AfterAll
    static void stop() throws Exception {
        app.close();
        server.stop(0);
    }

    public static TestApp withReferenceData(TestApp app, HttpServer server) throws Exception {
        // The updater is triggered so that reference data from the server is in the database
        // before any voyage is imported.
        ReferenceDataTest.serving(app, server).get(IReferencedataUpdater.class).triggerUpdater();
        return app;
    }

    /**
     * Two hulls, their owner, a voyage with three waypoints, two consignments and three persons.
     */
    public static String voyage() throws Exception {
        return Resources.toString(Resources.getResource(VoyageDocumentsTest.class, "voyage.xml"), StandardCharsets.UTF_8);
    }

    /**
     * The file id of an OK result, else the result.
     */
    public static String create(TestApp app, String xml, EAMFileSelection selection) throws Exception {
        String result = app.get(AMSoapService.class).createFile(EAMFileSetup.VOYAGE, EAMFileFormat.BICSXML, xml,
            "voyage.xml", null, new EAMFileSelection[] { selection });
        // The regex keeps only the digits of the DossierID element, across line breaks thanks to
        // (?s); a result with <DossierID>42</DossierID> yields "42". A result without OK is
        // returned whole, so callers can match its failure text.
        return result.contains("<ResultCode>OK") ? result.replaceAll("(?s).*<DossierID>(\\d+)<.*", "$1") : result;
    }

    private static String exported(String xml) throws Exception {
        String id = create(app, xml, EAMFileSelection.ALL);
        // Removing the DossierID element makes the exports of different dossiers comparable as
        // text.
        return app.get(AMSoapService.class).retrieveFile(Integer.parseInt(id), EAMFileFormat.BICSXML, EAMFileSelection.ALL)
            .replace("<DossierID>" + id + "</DossierID>", "");
    }

    private static HttpResponse<byte[]> send(HttpRequest.Builder request) throws Exception {
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    @Test
    void importedDocumentExportsWithTheSameContent() throws Exception {
        String exported = exported(voyage());
        // Importing the export and exporting again must give the same text, so import and export
        // lose nothing between them.
        assertEquals(exported, exported(exported));
        // split(tag).length - 1 counts a tag's occurrences: 4 addresses, 2 hulls, 3 waypoints, 2
        // consignments and 3 persons.
        assertEquals("4 2 3 2 3", exported.split("<Address>").length - 1 + " " + (exported.split("<Hull>").length - 1)
            + " " + (exported.split("<Waypoint>").length - 1) + " " + (exported.split("<Consignment>").length - 1) + " "
            + (exported.split("<Person>").length - 1));
        assertTrue(exported.contains("<HullName>Bak 2<") && exported.contains("<FamilyName>Weber<")
            && exported.contains("<LocationCode>NLRTM01234ECTDT00450<") && exported.contains("<HSCode>1001<"));
    }

    @Test
    void faultyDocumentsAnswerFailOrAreRefused() throws Exception {
        // Faults in content come back as a FAIL result with the reason, while a missing required
        // element or an unsupported version makes createFile throw.
        assertTrue(create(app, voyage().replaceFirst(">NL<", ">XX<"), EAMFileSelection.ALL)
            .matches("(?s).*<ResultCode>FAIL<.*<ResultCode>INVALID<.*unknown country: XX.*"));
        assertTrue(create(app, voyage().replace("<MainHull>false", "<MainHull>true"), EAMFileSelection.ALL)
            .matches("(?s).*<ResultCode>FAIL<.*multiple main hulls.*"));
        assertTrue(assertThrows(Exception.class, () -> create(app, voyage().replace("<HullName>Bak 2</HullName>", ""),
            EAMFileSelection.ALL)).getMessage().contains("'{HullName}' is expected"));
        assertTrue(assertThrows(Exception.class, () -> create(app, voyage().replace("6.00", "5.00"), EAMFileSelection.CARGO))
            .getMessage().contains("unsupported trip import file version: 5.00"));
    }

    @Test
    void pdfDocumentsInTheLanguageAsked() throws Exception {
        String id = create(app, voyage(), EAMFileSelection.ALL);
        for (String expected : new String[] { "CMNI NL Vrachtbrief CMNI|Steenkool|1200,000|Antwerpen (BEANR",
            "TRANSPORT EN Transport document|Persons on board: 3|Bak 2|NLRTM01234ECTDT00450|04-05-2030" }) {
            // Each expected string is "type language text", split in three; its text holds
            // '|'-separated parts that must all appear in the PDF, e.g. Steenkool and 1200,000 for
            // CMNI NL.
            String[] request = expected.split(" ", 3);
            HttpResponse<byte[]> pdf = send(HttpRequest.newBuilder(app.uri("/rest/v1/export/pdf/" + id + "?type="
                + request[0] + "&language=" + request[1])));
            // The file name is type-id-language.pdf, e.g. CMNI-12-NL.pdf for dossier 12.
            assertEquals("200 attachment; filename=\"" + request[0] + "-" + id + "-" + request[1] + ".pdf\"",
                pdf.statusCode() + " " + pdf.headers().firstValue("Content-Disposition").orElse(null));
            try (PDDocument document = PDDocument.load(pdf.body())) {
                String text = new PDFTextStripper().getText(document);
                for (String part : request[2].split("\\|")) {
                    assertTrue(text.contains(part), part + " in " + text);
                }
            }
        }
        // Each refusal is "dossier?type=TYPE:REASON": the part before ':' builds the URL, and the
        // part after is the JSON string body of the 422 answer. A persons-only dossier has no
        // consignments for CMNI, and dossier 9999 gives the unknown key reason.
        for (String refused : new String[] { create(app, voyage(), EAMFileSelection.PERSONS) + "?type=CMNI:NO_CONSIGNMENTS",
            "9999?type=TRANSPORT:UNKNOWN_DOMAIN_KEY" }) {
            HttpResponse<byte[]> answer = send(HttpRequest.newBuilder(app.uri("/rest/v1/export/pdf/" + refused.split(":")[0]
                + "&language=EN")));
            assertEquals("422 \"" + refused.split(":")[1] + "\"", answer.statusCode() + " " + new String(answer.body()));
        }
    }
}
