/*
 * Checks that the maintenance job started with the application purges and archives data according
 * to a cleanup config written to the data folder beforehand. The test builds files from the shared
 * voyage document, backdates modification and creation times with HQL bulk updates, then starts
 * the app and polls until the job has visibly run. The assertions expect a file deleted two hours
 * ago to be removed entirely, a freshly deleted one to stay DELETED, and only the event younger
 * than a day to survive. Voyages that arrived in the past or departed five days ago without
 * arrival are archived, while the rest stay PLANNED.
 */
package nl.raldarel.bics2.applic.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import nl.raldarel.bics2.applic.Bics2Settings;
import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.applic.io.VoyageDocumentsTest;
import nl.raldarel.bics2.applic.persistence.access.IAMFileDataFacade;
import nl.raldarel.bics2.applic.persistence.access.IEventLogFacade;
import nl.raldarel.bics2.applic.persistence.access.IFileQueryFacade;
import nl.raldarel.bics2.applic.soapservice.EAMFileSelection;
import nl.raldarel.bics2.applic.spa.referencedata.ReferenceDataTest;
import nl.raldarel.bics2.common.entity.EventLog;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.standin.ReferenceDataServer;
import nl.technolution.hibernate.DataSession;
import nl.technolution.hibernate.SessionContext;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

class CleanupTaskTest {

    /**
     * Set by the test before any helper runs, because voyage, update and status all reach the
     * application through it.
     */
    private TestApp app;

    /**
     * Swaps the template's fixed departure and arrival timestamps for the given times. With a null
     * arrival the arrival timestamp becomes empty and the then empty Arrival element is dropped,
     * giving a voyage without arrival. The file id comes back as text from the create call and is
     * parsed here.
     */
    private int voyage(DateTime departure, DateTime arrival) throws Exception {
        String xml = VoyageDocumentsTest.voyage().replace("2030-05-01T08:00:00Z", departure.toString())
            .replaceAll("2030-05-04T18:00:00Z", arrival == null ? "" : arrival.toString()).replace("<Arrival></Arrival>", "");
        return Integer.parseInt(VoyageDocumentsTest.create(app, xml, EAMFileSelection.ALL));
    }

    /**
     * Runs one bulk HQL update in its own transaction, binding the named parameter time, so rows
     * can be aged without waiting.
     */
    private void update(String hql, DateTime time) {
        DataSession.run(app.get(SessionContext.class),
            tx -> tx.getHibernateSession().createQuery(hql).setParameter("time", time).executeUpdate());
    }

    /**
     * A null lookup means the row is gone from the database, reported as REMOVED to tell it apart
     * from the DELETED status.
     */
    private String status(int file) {
        CPBicsFile cpFile = app.get(IFileQueryFacade.class).findFile(file);
        return cpFile == null ? "REMOVED" : cpFile.getOperationalStatus().name();
    }

    @Test
    void startedCleanupRemovesExpiredFilesAndEventsAndArchivesEndedVoyages() throws Exception {
        // Port 0 lets the system pick a free port for the reference data server.
        HttpServer server = ReferenceDataServer.start(0, ReferenceDataTest.DATA);
        try (TestApp app = VoyageDocumentsTest.withReferenceData(new TestApp(), server)) {
            this.app = app;
            Path config = app.get(Bics2Settings.class).getDataFolder().toPath().resolve("config/am_cleanup.json");
            Files.createDirectories(config.getParent());
            // Read as seconds these are one hour for deleted files and one day for event logs,
            // which the two-hour and two-day backdating below exceeds; the file must exist before
            // start for the job to see it.
            Files.writeString(config, "{\"fileDeletionExpiryTime\": 3600, \"eventLogDeletionExpiryTime\": 86400}");
            DateTime now = DateTime.now();
            IEventLogFacade events = app.get(IEventLogFacade.class);
            int expired = voyage(now, now);
            app.get(IAMFileDataFacade.class).deleteFile(expired);
            // This touches every OperationalStatus row, but runs before any other file exists, so
            // only the first deleted file ends up aged.
            update("update OperationalStatus set lastModified = :time", now.minusHours(2));
            int deleted = voyage(now, now);
            app.get(IAMFileDataFacade.class).deleteFile(deleted);
            // The file is loaded in the same Hibernate session so the event can reference it; this
            // event keeps its current creation time and is still expected to disappear, together
            // with its file.
            DataSession.run(app.get(SessionContext.class), tx -> {
                EventLog event = new EventLog("about the expired file");
                event.setFile(tx.getHibernateSession().get(BicsFile.class, expired));
                events.addEventLog(event);
                events.addEventLog(new EventLog("old"));
            });
            // Only the event named old is aged by two days, so the one added next must be the sole
            // survivor.
            update("update EventLog set created = :time where message = 'old'", now.minusDays(2));
            events.addEventLog(new EventLog("new"));
            List<Integer> voyages = List.of(voyage(now.minusDays(4), now.minusDays(3)), voyage(now.minusDays(4), now.plusDays(1)),
                voyage(now.minusDays(5), null), voyage(now.minusDays(3), null));

            // Starting the app launches the cleanup job with the config written above.
            app.start();
            // Polls at most 100 times at 100 ms, about ten seconds, until one event is left and
            // the first ended voyage is archived.
            for (int i = 0; i < 100 && (events.getEventLogs().size() > 1 || !status(voyages.get(0)).equals("ARCHIVED")); i++) {
                Thread.sleep(100);
            }
            assertEquals(List.of("new"), events.getEventLogs().stream().map(EventLog::getMessage).collect(Collectors.toList()));
            assertEquals(List.of("REMOVED", "DELETED", "ARCHIVED", "PLANNED", "ARCHIVED", "PLANNED"), List.of(status(expired),
                status(deleted), status(voyages.get(0)), status(voyages.get(1)), status(voyages.get(2)), status(voyages.get(3))));
        } finally {
            server.stop(0);
        }
    }
}
