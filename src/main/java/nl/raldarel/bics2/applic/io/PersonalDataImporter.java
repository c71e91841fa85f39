package nl.raldarel.bics2.applic.io;

import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.personal.AddressInfo;
import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.entity.personal.HullInfo;
import nl.raldarel.bics2.common.entity.personal.PersonalEntity;
import nl.technolution.hibernate.IDataTx;

/**
 * Stores the hulls and addresses of an imported document as personal data, in the importing unit
 * of work. An imported entity replaces the one with the same domain key, which stays erased for
 * the files that still refer to it.
 */
public final class PersonalDataImporter {
    private final IDataTx dataTx;

    public PersonalDataImporter(IDataTx dataTx) {
        this.dataTx = dataTx;
    }

    public Address importAddress(AddressInfo addressInfo) {
        return store(addressInfo.getAddress());
    }

    /**
     * A hull needs its type (for its convoy and its cargo).
     */
    public Hull importHull(HullInfo hullInfo) throws ValidationException {
        Hull hull = hullInfo.getHull();
        if (hull.getType() == null) {
            throw new ValidationException(EAMError.MISSING_HULL_TYPE);
        }
        return store(hull);
    }

    private <T extends PersonalEntity> T store(T entity) {
        if (entity.getDomainKey() != null) {
            dataTx.getHibernateSession()
                .createQuery("update " + entity.getClass().getSimpleName()
                    + " set erased = true where domainKey = :domainKey and erased = false")
                .setParameter("domainKey", entity.getDomainKey())
                .executeUpdate();
        }
        dataTx.getHibernateSession().save(entity);
        return entity;
    }
}
