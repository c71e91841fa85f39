package nl.raldarel.bics2.applic.persistence.dao.file;

import java.util.List;

import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.entity.file.Waypoint;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;

/**
 * <p>
 * Dao for data access to waypoints
 * </p>
 */
public final class WaypointDao extends AbstractDao<Waypoint> {

    /**
     * Constructs DAO
     * @param dataTx Transaction
     */
    public WaypointDao(final IDataTx dataTx) {
        super(dataTx, Waypoint.class);
    }

    /**
     * Find all waypoints for a specific [file]
     * @param file file
     * @return waypoint list
     */
    @NamedQuery(query = "from Waypoint w where w.file = :file order by position")
    public List<Waypoint> findByFile(final BicsFile file) {
        // Waypoints are returned in ascending position order; an empty list means the file has
        // none.
        final Query<Waypoint> query = getNamedQuery(Waypoint.class);
        query.setParameter("file", file);
        return list(query);
    }
}
