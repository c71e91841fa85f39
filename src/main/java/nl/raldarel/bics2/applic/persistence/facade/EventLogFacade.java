package nl.raldarel.bics2.applic.persistence.facade;

import java.util.ArrayList;
import java.util.List;

import nl.raldarel.bics2.applic.config.AutoArchiveConfig;
import nl.raldarel.bics2.applic.persistence.access.IEventLogFacade;
import nl.raldarel.bics2.applic.persistence.dao.EventLogDao;
import nl.raldarel.bics2.applic.persistence.dao.file.PersonExtensionDao;
import nl.raldarel.bics2.applic.persistence.dao.file.WaypointDao;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.entity.EventLog;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.file.Waypoint;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.technolution.core.Log;
import nl.technolution.hibernate.IDataTx;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.slf4j.Logger;

/**
 * The event log. Its cleanup is the cleanup task's last step, which also archives the reporting units of the voyages
 * that ended longer ago than {@link AutoArchiveConfig} allows.
 */
public final class EventLogFacade implements IEventLogFacade {

    private static final Logger LOG = Log.getLogger();

    private final IDataTx dataTx;
    private final EventLogDao eventLogDao;
    private final IConfigQueryService configService;

    public EventLogFacade(IDataTx dataTx, IConfigQueryService configService) {
        this.dataTx = dataTx;
        this.eventLogDao = new EventLogDao(dataTx);
        this.configService = configService;
    }

    @Override
    public void cleanupEvents(DateTime expiryDate) {
        eventLogDao.deleteBefore(expiryDate);
        archiveEndedVoyages();
    }

    @Override
    public void addEventLog(EventLog eventLog) {
        eventLogDao.save(eventLog);
    }

    @Override
    public List<EventLog> getEventLogs() {
        return eventLogDao.findAll();
    }

    private void archiveEndedVoyages() {
        AutoArchiveConfig config = configService.getGlobalConfig(AutoArchiveConfig.class);
        DateTime endedBefore = DateTime.now().minus(config.getMinimalEtaInPastMargin());
        WaypointDao waypointDao = new WaypointDao(dataTx);
        PersonExtensionDao personExtensionDao = new PersonExtensionDao(dataTx);
        List<CargoVoyage> voyages = dataTx.getHibernateSession()
            .createQuery("from CargoVoyage v where v.operationalStatus.value not in (:done)", CargoVoyage.class)
            .setParameterList("done", List.of(EOperationalStatus.ARCHIVED, EOperationalStatus.DELETED))
            .list();
        for (CargoVoyage voyage : voyages) {
            DateTime end = getVoyageEnd(waypointDao.findByFile(voyage.getFile()), config);
            if (end == null || !end.isBefore(endedBefore)) {
                continue;
            }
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
        DateTime departure = waypoints.get(0).getEtd();
        DateTime arrival = waypoints.get(waypoints.size() - 1).getEta();
        if (departure == null) {
            return arrival;
        }
        if (arrival == null || new Duration(departure, arrival).isShorterThan(config.getMinimalVoyageDuration())) {
            return departure.plus(config.getMinimalVoyageDurationDefault());
        }
        return arrival;
    }
}
