package nl.raldarel.bics2.common.access.reference;

import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.personal.EAddressPurpose;
import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.entity.personal.PersonalEntity;
import nl.technolution.core.UnsafeCast;
import nl.technolution.hibernate.IDataTx;

import org.hibernate.Hibernate;

/**
 * Reads the personal data (hulls and addresses) in a unit of work, and brings their references to the newest
 * reference data and addresses.
 */
public final class PersonalDataService extends DomainEntityQueries implements IPersonalQueryService, IPersonalDataService {

    public PersonalDataService(IDataTx dataTx) {
        super(dataTx);
    }

    /**
     * The newest entity of the key that is not erased (removed or replaced).
     */
    @Override
    public <T extends PersonalEntity> T findByDomainKey(Class<T> type, String domainKey) {
        return active(type, domainKey);
    }

    /**
     * The newest address in use for the home account, null when there is none.
     */
    @Override
    public Address getSenderAddress() {
        Address sender = null;
        for (Address address : listActive(Address.class)) {
            if (address.getPurposes().contains(EAddressPurpose.HOME_ACCOUNT)) {
                sender = address;
            }
        }
        return sender;
    }

    @Override
    public void refreshPersonalData() {
        for (Hull hull : listActive(Hull.class)) {
            hull.setType(refresh(hull.getType()));
            hull.setNationality(refresh(hull.getNationality()));
            hull.setPlaceOfRegistration(refresh(hull.getPlaceOfRegistration()));
            hull.setOwnerAddress(refresh(hull.getOwnerAddress()));
        }
        for (Address address : listActive(Address.class)) {
            address.setCountry(refresh(address.getCountry()));
            address.setNationality(refresh(address.getNationality()));
        }
    }

    /**
     * The newest entity with the domain key of the entity, or the entity when there is none.
     */
    private <E extends DomainEntity> E refresh(E entity) {
        if (entity == null) {
            return null;
        }
        E newest = newest(UnsafeCast.<Class<E>>cast(Hibernate.getClass(entity)), entity.getDomainKey());
        return newest != null ? newest : entity;
    }
}
