/*
 * Stores, lists and purges event log entries, handing each call unchanged to an EventLogDao built
 * on the given data transaction.
 */
package nl.raldarel.bics2.applic.persistence.facade;

import java.util.List;

import nl.raldarel.bics2.applic.persistence.access.IEventLogFacade;
import nl.raldarel.bics2.applic.persistence.dao.EventLogDao;
import nl.raldarel.bics2.common.entity.EventLog;
import nl.technolution.hibernate.IDataTx;

import org.joda.time.DateTime;

/**
 * The event log, stored through {@link EventLogDao}.
 */
public final class EventLogFacade implements IEventLogFacade {

    private final EventLogDao eventLogDao;

    public EventLogFacade(IDataTx dataTx) {
        this.eventLogDao = new EventLogDao(dataTx);
    }

    @Override
    public void cleanupEvents(DateTime expiryDate) {
        // Which entries count as before the expiry date is decided by EventLogDao.deleteBefore.
        eventLogDao.deleteBefore(expiryDate);
    }

    @Override
    public void addEventLog(EventLog eventLog) {
        eventLogDao.save(eventLog);
    }

    @Override
    public List<EventLog> getEventLogs() {
        return eventLogDao.findAll();
    }
}
