package nl.raldarel.bics2.applic.persistence.dao.file;

import java.util.Collection;

import nl.raldarel.bics2.common.entity.file.OperationalStatus;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;
import nl.technolution.hibernate.util.HibernateUtil;

import org.hibernate.query.Query;
import org.joda.time.DateTime;

/**
 * <p>
 * Dao for accessing Operational Status data.
 * </p>
 */
public final class OperationalStatusDao extends AbstractDao<OperationalStatus> {

    /**
     * @param dataTx
     *            tx
     */
    public OperationalStatusDao(final IDataTx dataTx) {
        super(dataTx, OperationalStatus.class);
    }

    /**
     * Counts the number of entities that are beyond a certain last modified date. And the operational status must exist in the given
     * set.
     *
     * Be aware that children entities are not counted.
     *
     * @param since
     *            date
     * @param operationalStates
     *            operational states to count
     * @return modified count
     */
    @NamedQuery(query = "select count(o) from OperationalStatus o where o.lastModified > :since and o.value in (:states)")
    public int countModifiedEntities(final DateTime since, final Collection<EOperationalStatus> operationalStates) {
        final Query<Long> query = getNamedQuery(Long.class);
        // The comparison is strict: statuses modified exactly at "since" are not counted.
        query.setParameter("since", since);
        // Unlike the voyage filter, a null or empty collection is not replaced by all states.
        // Callers must pass the states to count.
        query.setParameterList("states", operationalStates);

        // The count is narrowed to int by this cast.
        return (int) HibernateUtil.count(query);
    }
}
