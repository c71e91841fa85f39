/*
 * Archives every file whose voyage ended further in the past than a configured margin. Each run
 * opens a data session, loads the voyages that are neither archived nor deleted, and works out
 * each voyage's end from its first and last waypoints. A voyage whose end lies before the
 * threshold has its person extensions and the voyage itself archived in one call. A
 * ValidationException for one file is logged and the loop goes on with the next.
 */
package nl.raldarel.bics2.applic.maintenance;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import nl.raldarel.bics2.applic.config.AutoArchiveConfig;
import nl.raldarel.bics2.applic.persistence.dao.file.PersonExtensionDao;
import nl.raldarel.bics2.applic.persistence.dao.file.WaypointDao;
import nl.raldarel.bics2.applic.persistence.facade.ReportingUnitActions;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.component.TaskBase;
import nl.raldarel.bics2.common.component.config.TaskConfig;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.file.Waypoint;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.technolution.core.Log;
import nl.technolution.hibernate.DataSession;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.SessionContext;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.slf4j.Logger;

/**
 * Task that archives the reporting units of the voyages that ended longer ago than {@link AutoArchiveConfig} allows;
 * it runs as often as the cleanup task.
 */
public final class AutoArchiveTask extends TaskBase {

    private static final Logger LOG = Log.getLogger();

    private final SessionContext sessionContext;
    private final IConfigQueryService configService;

    @Inject
    public AutoArchiveTask(SessionContext sessionContext, IConfigQueryService configService) {
        this.sessionContext = sessionContext;
        this.configService = configService;
    }

    @Override
    public boolean execute() {
        // All queries and archive actions of one run share the IDataTx that DataSession.run
        // supplies.
        DataSession.run(sessionContext, this::archiveEndedVoyages);
        return false;
    }

    @Override
    public TaskConfig getTaskConfig() {
        return new TaskConfig(configService.getGlobalConfig(CleanupTaskConfig.class).getCleanupInterval(),
                Duration.standardHours(1), true);
    }

    private void archiveEndedVoyages(IDataTx dataTx) {
        AutoArchiveConfig config = configService.getGlobalConfig(AutoArchiveConfig.class);
        // With a margin of 48 hours, only voyages that ended more than 48 hours before now pass
        // the check below.
        DateTime endedBefore = DateTime.now().minus(config.getMinimalEtaInPastMargin());
        WaypointDao waypointDao = new WaypointDao(dataTx);
        PersonExtensionDao personExtensionDao = new PersonExtensionDao(dataTx);
        // Archived and deleted voyages are left out by their status value, so a file is not
        // archived twice.
        List<CargoVoyage> voyages = dataTx.getHibernateSession()
            .createQuery("from CargoVoyage v where v.operationalStatus.value not in (:done)", CargoVoyage.class)
            .setParameterList("done", List.of(EOperationalStatus.ARCHIVED, EOperationalStatus.DELETED))
            .list();
        for (CargoVoyage voyage : voyages) {
            DateTime end = getVoyageEnd(waypointDao.findByFile(voyage.getFile()), config);
            // A voyage with no known end is skipped, and so is one ending exactly at the
            // threshold, because isBefore is strict.
            if (end == null || !end.isBefore(endedBefore)) {
                continue;
            }
            // Copied into a mutable list so the voyage can be added after its person extensions
            // and archived in the same call.
            List<ReportingUnitEntity> units = new ArrayList<>(personExtensionDao.findExtensionsByVoyage(voyage));
            units.add(voyage);
            try {
                ReportingUnitActions.archiveReportingUnits(() -> units);
                LOG.info("Archived file {}, its voyage ended {}", voyage.getDossierId(), end);
            } catch (ValidationException e) {
                LOG.info("File {} not archived: {}", voyage.getDossierId(), e.getMessage());
            }
        }
    }

    /**
     * The ETA at the destination; departure plus the default duration when that ETA is missing or lies too close after
     * the departure to be trusted; null when neither time is known.
     */
    private static DateTime getVoyageEnd(List<Waypoint> waypoints, AutoArchiveConfig config) {
        if (waypoints.isEmpty()) {
            return null;
        }
        // The first waypoint's ETD is the departure and the last waypoint's ETA is the arrival.
        DateTime departure = waypoints.get(0).getEtd();
        DateTime arrival = waypoints.get(waypoints.size() - 1).getEta();
        if (departure == null) {
            return arrival;
        }
        // Example: departure at hour 0 and arrival at hour 1, with a minimal duration of 2 hours
        // and a default of 24 hours, gives an end at hour 24; an arrival at hour 3 would be used
        // as given.
        if (arrival == null || new Duration(departure, arrival).isShorterThan(config.getMinimalVoyageDuration())) {
            return departure.plus(config.getMinimalVoyageDurationDefault());
        }
        return arrival;
    }
}
