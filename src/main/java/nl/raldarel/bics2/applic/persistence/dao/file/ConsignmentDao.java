package nl.raldarel.bics2.applic.persistence.dao.file;

import java.util.List;

import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.entity.file.Consignment;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;

/**
 * <p>
 * This dao enables data access to {@link Consignment} entities.
 * </p>
 */
public final class ConsignmentDao extends AbstractDao<Consignment> {

    /**
     * @param dataTx
     *            tx
     */
    public ConsignmentDao(final IDataTx dataTx) {
        super(dataTx, Consignment.class);
    }

    /**
     * Find consignments by voyage
     * @param file voyage file
     * @return list of consignments
     */
    @NamedQuery(query = "select c from Consignment c where c.file = :file")
    public List<Consignment> findConsignmentsByVoyage(final BicsFile file) {
        // The result is every consignment of the file, and an empty list when it has none.
        final Query<Consignment> query = getNamedQuery(Consignment.class);
        query.setParameter("file", file);
        return list(query);
    }
}
