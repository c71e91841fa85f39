package nl.raldarel.bics2.applic.common;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Objects;

import nl.raldarel.bics2.common.entity.DomainEntity;

/**
 * Cache with domain entities.
 */
public final class DomainEntityCache {

    /**
     * There is no size limit or expiry, so the cache grows for the whole lifetime of its owner.
     */
    private final Cache<Key, DomainEntity> cache = CacheBuilder.newBuilder().build();

    /**
     * Retrieve the given domain entity from the cache, if an instance of it has earlier
     * been put into the cache.
     * @param domainKey the domain key
     * @param type the type of the domain entity
     * @return the domain entity or null, if it's not in the cache
     */
    public <T extends DomainEntity> T get(String domainKey, Class<T> type) {
        // A miss returns null, because cast passes null through. The type is part of the key, so a
        // hit always matches the requested class.
        return type.cast(cache.getIfPresent(new Key(domainKey, type)));
    }

    /**
     * Put the given domain entity into the cache.
     * @param entity the domain entity
     */
    public <T extends DomainEntity> void put(T entity) {
        // The key uses the runtime class, so a get with a supertype misses. Putting an entity with
        // an equal key replaces the earlier one.
        cache.put(new Key(entity.getDomainKey(), entity.getClass()), entity);
    }

    private static final class Key {

        private final String domainKey;
        private final Class<? extends DomainEntity> type;

        private Key(String domainKey, Class<? extends DomainEntity> type) {
            this.domainKey = domainKey;
            this.type = type;
        }

        @Override
        public int hashCode() {
            // The domain key may be null, because both hash and equals handle null.
            return Objects.hash(domainKey, type);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof Key)) {
                return false;
            }
            Key other = (Key) obj;
            return Objects.equals(domainKey, other.domainKey) && Objects.equals(type, other.type);
        }
    }
}
