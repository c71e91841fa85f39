package nl.raldarel.bics2.common.access.reference;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.technolution.hibernate.IDataTx;

/**
 * Lookups of domain entities by their domain key in a unit of work. An entity that a newer one with the same
 * key replaces stays stored, erased, for the files that refer to it.
 */
abstract class DomainEntityQueries {

    protected final IDataTx dataTx;

    protected DomainEntityQueries(IDataTx dataTx) {
        this.dataTx = dataTx;
    }

    /**
     * The newest entities of the keys, erased or not, in the order of the keys; a key without entity is left
     * out.
     */
    public <T extends DomainEntity> List<T> findByDomainKeys(Class<T> type, Collection<String> domainKeys) {
        Map<String, T> newest = new HashMap<>();
        dataTx.getHibernateSession()
            .createQuery("from " + type.getSimpleName() + " where domainKey in (:keys) order by primaryKey", type)
            .setParameter("keys", domainKeys)
            .list()
            .forEach(entity -> newest.put(entity.getDomainKey(), entity));
        return domainKeys.stream().distinct().map(newest::get).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * The newest entity of the key, erased or not.
     */
    protected <T> T newest(Class<T> type, String domainKey) {
        return first(type, "where domainKey = :key order by primaryKey desc", domainKey);
    }

    /**
     * The newest entity of the key that is not erased.
     */
    protected <T> T active(Class<T> type, String domainKey) {
        return first(type, "where domainKey = :key and erased = false order by primaryKey desc", domainKey);
    }

    /**
     * The first entity that the query (from its where clause on) gives for the key parameter.
     */
    protected <T> T first(Class<T> type, String query, Object key) {
        return dataTx.getHibernateSession()
            .createQuery("from " + type.getSimpleName() + " " + query, type)
            .setParameter("key", key)
            .setMaxResults(1)
            .uniqueResult();
    }

    protected <T> List<T> listActive(Class<T> type) {
        return dataTx.getHibernateSession()
            .createQuery("from " + type.getSimpleName() + " where erased = false order by primaryKey", type)
            .list();
    }
}
