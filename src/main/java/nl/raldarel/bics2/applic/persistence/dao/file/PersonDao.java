package nl.raldarel.bics2.applic.persistence.dao.file;

import java.util.List;

import nl.raldarel.bics2.common.entity.file.Person;
import nl.raldarel.bics2.common.entity.file.PersonExtension;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;

/**
 * <p>
 * This Dao enables data access to Person entities.
 * </p>
 */
public final class PersonDao extends AbstractDao<Person> {

    /**
     * @param dataTx
     *            tx
     */
    public PersonDao(final IDataTx dataTx) {
        super(dataTx, Person.class);
    }

    /**
     * Finds all persons for people extension
     * @param personExtension people extension
     * @return list of persons
     */
    @NamedQuery(query = "select p from Person p where p.personExtension = :personExtension")
    public List<Person> findPersonsByExtension(final PersonExtension personExtension) {
        // This returns every person linked to the given extension, and an empty list when there
        // are none.
        final Query<Person> query = getNamedQuery(Person.class);
        query.setParameter("personExtension", personExtension);
        return list(query);
    }
}
