package nl.raldarel.bics2.applic.persistence.dao;

import nl.raldarel.bics2.applic.persistence.dao.file.OperationalStatusDao;
import nl.raldarel.bics2.common.entity.file.OperationalStatus;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;

import org.joda.time.DateTime;

/**
 * Abstract Dao class for reporting unit entities. The related {@link OperationalStatus} is persisted together with the entity, and the message
 * summaries of the entity are removed when it is deleted.
 */
public abstract class ReportingUnitEntityDao<T extends ReportingUnitEntity> extends AbstractDao<T> {

    private final OperationalStatusDao operationalStatusDao;
    private final MessageSummaryDao messageSummaryDao;

    /**
     * Constructor.
     *
     * @param dataTx
     *            the dataTx
     * @param entityClazz
     *            the entity class
     */
    protected ReportingUnitEntityDao(final IDataTx dataTx, final Class<T> entityClazz) {
        super(dataTx, entityClazz);
        this.operationalStatusDao = new OperationalStatusDao(dataTx);
        this.messageSummaryDao = new MessageSummaryDao(dataTx);
    }

    /**
     * Save the given entity with its operational status.
     *
     * @param newEntity
     *            The entity to save.
     */
    @Override
    public final void save(final T newEntity) {
        // The operational status is saved before the entity that refers to it.
        this.operationalStatusDao.save(newEntity.getOperationalStatus());
        final DateTime now = DateTime.now();
        // A new entity gets the same instant as both creation and last-modified time.
        newEntity.setCreateDateTime(now);
        newEntity.setLastModified(now);
        super.save(newEntity);
    }

    /** {@inheritDoc} */
    @Override
    public final void saveOrUpdate(final T newEntity) {
        this.operationalStatusDao.saveOrUpdate(newEntity.getOperationalStatus());
        final DateTime now = DateTime.now();
        // The creation time is set only for an entity with no key yet and no creation time, so an
        // existing creation time is never overwritten.
        if (newEntity.getPrimaryKey() == 0 && newEntity.getCreateDateTime() == null) {
            newEntity.setCreateDateTime(now);
        }
        newEntity.setLastModified(now);
        super.saveOrUpdate(newEntity);
    }

    /** {@inheritDoc} */
    @Override
    public final void update(final T newEntity) {
        this.operationalStatusDao.update(newEntity.getOperationalStatus());
        // An update only refreshes lastModified. The creation time is left as it is.
        newEntity.setLastModified(DateTime.now());
        super.update(newEntity);
    }

    /**
     * Delete the entity, its operational status and its message summaries.
     */
    @Override
    public final void delete(final T entity) {
        // The entity is deleted first. Its status and message summaries are removed only when the
        // status was persisted, so otherwise any summaries stay.
        super.delete(entity);
        final OperationalStatus operationalStatus = entity.getOperationalStatus();
        if (operationalStatus.isPersisted()) {
            this.operationalStatusDao.delete(operationalStatus);
            this.messageSummaryDao.deleteSummaries(entity.getPrimaryKey(), entity.getMessageType());
        }
    }
}
