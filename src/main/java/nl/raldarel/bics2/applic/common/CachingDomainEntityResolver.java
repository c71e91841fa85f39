/*
 * Resolves reference and personal entities by domain key. It answers from a per-instance cache
 * first, otherwise asks the matching query service and caches any entity found. Both entity kinds
 * share one cache keyed by domain key and class, and the cache is built without limits, so entries
 * stay as long as the resolver.
 */
package nl.raldarel.bics2.applic.common;

import javax.inject.Inject;

import nl.raldarel.bics2.common.access.reference.IPersonalQueryService;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;
import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.raldarel.bics2.common.entity.personal.PersonalEntity;
import nl.raldarel.bics2.common.entity.refdata.ReferenceEntity;

/**
 * Domain entity access service which caches all read domain entities.
 */
public final class CachingDomainEntityResolver implements IDomainEntityResolver {

    private final IReferenceQueryService referenceQueryService;
    private final IPersonalQueryService personalQueryService;
    /**
     * Entities are stored under their runtime class, so a later hit needs the requested type to
     * equal that class.
     */
    private final DomainEntityCache cache = new DomainEntityCache();

    @Inject
    public CachingDomainEntityResolver(IReferenceQueryService referenceQueryService,
            IPersonalQueryService personalQueryService) {
        this.referenceQueryService = referenceQueryService;
        this.personalQueryService = personalQueryService;
    }

    @Override
    public <R extends ReferenceEntity> R findReferenceEntityByDomainKey(Class<R> type, String domainKey) {
        R entity = cache.get(domainKey, type);
        if (entity != null) {
            return entity;
        } else {
            return cacheIfPresent(referenceQueryService.findByDomainKey(type, domainKey));
        }
    }

    @Override
    public <P extends PersonalEntity> P findPersonalEntityByDomainKey(Class<P> type, String domainKey) {
        P entity = cache.get(domainKey, type);
        if (entity != null) {
            return entity;
        } else {
            return cacheIfPresent(personalQueryService.findByDomainKey(type, domainKey));
        }
    }

    /**
     * Null results are not cached, so a domain key with no entity is queried again on every call.
     */
    private <T extends DomainEntity> T cacheIfPresent(T entity) {
        if (entity != null) {
            cache.put(entity);
        }
        return entity;
    }
}
