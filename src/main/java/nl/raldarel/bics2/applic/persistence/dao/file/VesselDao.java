package nl.raldarel.bics2.applic.persistence.dao.file;

import java.util.List;

import nl.raldarel.bics2.common.entity.file.Convoy;
import nl.raldarel.bics2.common.entity.file.Vessel;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;

/**
 * <p>
 * This dao enables data access to {@link Vessel} entities.
 * </p>
 */
public final class VesselDao extends AbstractDao<Vessel> {

    /**
     * @param dataTx
     *            tx
     */
    public VesselDao(final IDataTx dataTx) {
        super(dataTx, Vessel.class);
    }

    /**
     * Find vessel by Convoy
     * @param convoy convoy
     * @return list of vessels
     */
    @NamedQuery(query = "from Vessel v where v.convoy = :convoy")
    public List<Vessel> findVesselsByConvoy(final Convoy convoy) {
        // This returns every vessel of the convoy. BicsFileDao's hull filter uses the same
        // vessel-to-convoy link.
        final Query<Vessel> query = getNamedQuery(Vessel.class);
        query.setParameter("convoy", convoy);
        return list(query);
    }
}
