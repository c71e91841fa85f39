package nl.raldarel.bics2.applic.persistence.dao;

import nl.raldarel.bics2.common.entity.EventLog;
import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.query.Query;
import org.joda.time.DateTime;

/**
 * {@link EventLog} DAO class.
 */
public final class EventLogDao extends AbstractDao<EventLog> {

    private static final String FIELD_CREATED = "created";

    /**
     * Constructor.
     *
     * @param dataTx
     *            the dataTx
     */
    public EventLogDao(final IDataTx dataTx) {
        super(dataTx, EventLog.class);
    }

    /**
     * Active records come back newest first.
     */
    @Override
    protected Criteria getActiveRecordsCriteria() {
        final Criteria criteria = super.getActiveRecordsCriteria();
        criteria.addOrder(Order.desc(FIELD_CREATED));
        return criteria;
    }

    /**
     * Count the amount audit logs that have created after the specified date time.
     *
     * @param since
     *            The {@link DateTime} to count from.
     * @return The amount of logs that match the criteria.
     */
    @NamedQuery(query = "select count(*) from EventLog el where el.created > :since")
    public int countUpdateSince(final DateTime since) {
        // HQL count(*) yields a Long. A missing result counts as 0, and the value is narrowed to
        // int.
        final Query<Long> query = getNamedQuery(Long.class);
        query.setParameter("since", since);
        final Long count = query.uniqueResult();
        return count == null ? 0 : (int) count.longValue();
    }

    /**
     * Delete all events created before the given time.
     *
     * @param before
     *            events created before this time are removed
     */
    @NamedQuery(query = "delete from EventLog el where el.created < :before")
    public void deleteBefore(final DateTime before) {
        // This bulk HQL delete bypasses the session, so EventLog entities already loaded are not
        // updated. The comparison is strict: entries created exactly at the cutoff are kept.
        final Query<?> query = getNamedUpdateQuery();
        query.setParameter("before", before);
        query.executeUpdate();
    }

    /**
     * Delete all events for the given file.
     *
     * @param file
     *            All events for this file will be removed
     */
    @NamedQuery(query = "delete from EventLog el where el.file = :file")
    public void deleteEventsForFile(final BicsFile file) {
        // This is a bulk delete of every event linked to the file, regardless of its age.
        final Query<?> query = getNamedUpdateQuery();
        query.setParameter("file", file);
        query.executeUpdate();
    }

}
