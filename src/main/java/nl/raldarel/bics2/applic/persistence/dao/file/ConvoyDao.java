package nl.raldarel.bics2.applic.persistence.dao.file;

import nl.raldarel.bics2.common.entity.file.Convoy;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;

/**
 * <p>
 * This dao enables data access to {@link Convoy} entities.
 * </p>
 */
public final class ConvoyDao extends AbstractDao<Convoy> {

    /**
     * @param dataTx
     *            tx
     */
    public ConvoyDao(final IDataTx dataTx) {
        // Only the generic AbstractDao operations are available for Convoy.
        super(dataTx, Convoy.class);
    }
}
