package nl.raldarel.bics2.applic.persistence.dao.file;

import nl.raldarel.bics2.applic.persistence.dao.ReportingUnitEntityDao;
import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;
import org.joda.time.DateTime;

/**
 * <p>
 * Implementation of {@link ReportingUnitEntityDao} to retrieve {@link CargoVoyage} entities.
 * </p>
 */
public final class CargoVoyageDao extends ReportingUnitEntityDao<CargoVoyage> {

    /**
     * @param dataTx
     *            tx
     */
    public CargoVoyageDao(final IDataTx dataTx) {
        super(dataTx, CargoVoyage.class);
    }

    /**
     * Retrieves the {@link CargoVoyage} that corresponds to the given {@link BicsFile}
     * @param file Voyage file to get {@link CargoVoyage} from
     * @return Cargovoyage, null when not present
     */
    @NamedQuery(query = "from CargoVoyage v where v.file = :file")
    public CargoVoyage findVoyageByFile(final BicsFile file) {
        final Query<CargoVoyage> query = getNamedQuery(CargoVoyage.class);
        query.setParameter("file", file);
        // The limit stops uniqueResult from failing when several voyages reference the file. No
        // order is given, so which one is returned is then unspecified. The result is null when
        // there is none.
        query.setMaxResults(1);
        return uniqueResult(query);
    }

    /**
     * This query gets the voyage whose operational status has the given value and was last modified longest before the given
     * time. It returns at most one entity.
     *
     * @param before
     *            timestamp before
     * @param operationalStatus
     *            the status to search for
     * @return the cargo voyage with the operational status that matches, null when not present.
     * @see CargoVoyage
     */
    @NamedQuery(query = "from CargoVoyage v where v.operationalStatus.lastModified < :before and v.operationalStatus.value"
            + " = :status order by v.operationalStatus.lastModified asc")
    public CargoVoyage getOldestVoyageBefore(final DateTime before, final EOperationalStatus operationalStatus) {
        final Query<CargoVoyage> query = getNamedQuery(CargoVoyage.class);
        // The comparison is strict, so a status modified exactly at "before" is excluded.
        query.setParameter("before", before);
        query.setParameter("status", operationalStatus);

        // With ascending lastModified order, the single row kept is the one modified longest ago.
        query.setMaxResults(1);
        return uniqueResult(query);
    }
}
