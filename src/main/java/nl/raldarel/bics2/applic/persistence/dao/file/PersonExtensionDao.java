package nl.raldarel.bics2.applic.persistence.dao.file;

import java.util.List;

import nl.raldarel.bics2.applic.persistence.dao.ReportingUnitEntityDao;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.PersonExtension;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;

/**
 * <p>
 * This dao enables data access to {@link PersonExtension} entities.
 * </p>
 */
public final class PersonExtensionDao extends ReportingUnitEntityDao<PersonExtension> {

    /**
     * @param dataTx
     *            tx
     */
    public PersonExtensionDao(final IDataTx dataTx) {
        super(dataTx, PersonExtension.class);
    }

    /**
     * Finds all people extensions for [voyage]
     * @param voyage voyage
     * @return list of people extensions
     */
    @NamedQuery(query = "select p from PersonExtension p where p.voyage = :voyage")
    public List<PersonExtension> findExtensionsByVoyage(final CargoVoyage voyage) {
        // This returns every extension whose voyage is the given one. BicsFileDao's status filter
        // also matches voyages through these extensions.
        final Query<PersonExtension> query = getNamedQuery(PersonExtension.class);
        query.setParameter("voyage", voyage);
        return list(query);
    }
}
