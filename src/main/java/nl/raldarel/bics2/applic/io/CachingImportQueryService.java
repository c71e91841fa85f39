/*
 * Wraps the reference query service with memoization for import lookups. Each find method checks
 * an in-memory cache first and asks the reference service only on a miss, storing any non-null
 * result. Plain reference entities go into a DomainEntityCache and are read back by code and
 * entity class. Dangerous-good matches use a separate Guava cache keyed by match and vessel type.
 * Null results are never stored, so a lookup that finds nothing reaches the reference service on
 * every call.
 */
package nl.raldarel.bics2.applic.io;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Collection;
import java.util.Objects;

import nl.raldarel.bics2.applic.common.DomainEntityCache;
import nl.raldarel.bics2.common.access.reference.EVesselType;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;
import nl.raldarel.bics2.common.entity.refdata.ContainerType;
import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.entity.refdata.DangerousGood;
import nl.raldarel.bics2.common.entity.refdata.DangerousGoodMatch;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.raldarel.bics2.common.entity.refdata.NonDangerousGood;
import nl.raldarel.bics2.common.entity.refdata.PackingType;
import nl.raldarel.bics2.common.entity.refdata.ReferenceEntity;
import nl.raldarel.bics2.common.entity.refdata.ReportingPoint;
import nl.raldarel.bics2.common.entity.refdata.VesselType;

public final class CachingImportQueryService implements IImportQueryService {
    /**
     * Consulted only on cache misses.
     */
    private final IReferenceQueryService referenceQueryService;

    private final DomainEntityCache cache = new DomainEntityCache();
    /**
     * Built with no size limit or expiry, so entries live as long as this instance.
     */
    private final Cache<DangerousGoodKey, DangerousGood> dangerousGoods = CacheBuilder.newBuilder().build();

    public CachingImportQueryService(IReferenceQueryService referenceQueryService) {
        this.referenceQueryService = referenceQueryService;
    }
    
    @Override
    public DangerousGood findDangerousGoodMatch(DangerousGoodMatch match, EVesselType vesselType) {
        // The key includes the vessel type because one match can resolve to different goods per
        // vessel type. When no candidate applies, null is returned uncached and the next call
        // queries the reference service again.
        DangerousGoodKey key = new DangerousGoodKey(match, vesselType);
        DangerousGood entity = dangerousGoods.getIfPresent(key);
        if (entity != null) {
            return entity;
        }
        entity = selectFirstByVesselType(referenceQueryService.findDangerousGoodMatch(match), vesselType);
        if (entity != null) {
            dangerousGoods.put(key, entity);
        }
        return entity;
    }

    @Override
    public NonDangerousGood findNonDangerousGoodByHSCodeUsingFallback(String hsCode) {
        // A hit skips the reference service entirely. On a miss, the service result, possibly from
        // its fallback, is stored through cacheIfPresent only when non-null; the remaining
        // single-code lookups follow the same steps.
        NonDangerousGood entity = cache.get(hsCode, NonDangerousGood.class);
        if (entity != null) {
            return entity;
        }
        return cacheIfPresent(referenceQueryService.findNonDangerousGoodByHSCodeUsingFallback(hsCode));
    }

    @Override
    public Location findLocationBySrsCodeUsingFallback(String srsCode) {
        Location entity = cache.get(srsCode, Location.class);
        if (entity != null) {
            return entity;
        }
        return cacheIfPresent(referenceQueryService.findLocationBySrsCodeUsingFallback(srsCode));
    }

    @Override
    public VesselType findVesselTypeByUNRec28(String unRec28) {
        VesselType entity = cache.get(unRec28, VesselType.class);
        if (entity != null) {
            return entity;
        }
        return cacheIfPresent(referenceQueryService.findVesselTypeByUNRec28(unRec28));
    }

    @Override
    public ContainerType findContainerTypeByIdUsingFallback(String containerTypeId) {
        ContainerType entity = cache.get(containerTypeId, ContainerType.class);
        if (entity != null) {
            return entity;
        }
        return cacheIfPresent(referenceQueryService.findContainerTypeByIdUsingFallback(containerTypeId));
    }

    @Override
    public PackingType findPackingTypeById(String packingTypeId) {
        PackingType entity = cache.get(packingTypeId, PackingType.class);
        if (entity != null) {
            return entity;
        }
        return cacheIfPresent(referenceQueryService.findPackingTypeById(packingTypeId));
    }

    @Override
    public Country findCountryByCode(String countryCode) {
        Country entity = cache.get(countryCode, Country.class);
        if (entity != null) {
            return entity;
        }
        return cacheIfPresent(referenceQueryService.findCountryByCode(countryCode));
    }
    
    @Override
    public ReportingPoint findReportingPointByTrafficCenter(String trafficCenterId){
        ReportingPoint entity = cache.get(trafficCenterId, ReportingPoint.class);
        if (entity != null) {
            return entity;
        }
        return cacheIfPresent(referenceQueryService.findReportingPointByTrafficCenter(trafficCenterId));
    }
    
    /**
     * Generic, so each find method gets back its own entity type. Null passes through without
     * touching the cache.
     */
    private <R extends ReferenceEntity> R cacheIfPresent(R entity) {
        if (entity != null) {
            cache.put(entity);
        }

        return entity;
    }

    /**
     * Returns the first candidate in iteration order that applies to the vessel type. For example,
     * if the matches are A (not applicable), B and C (both applicable), B is returned. An empty
     * collection gives null.
     */
    private static DangerousGood selectFirstByVesselType(Collection<DangerousGood> matches, EVesselType vesselType) {
        for (DangerousGood good : matches) {
            if (good.isApplicableFor(vesselType)) {
                return good;
            }
        }

        return null;
    }

    /**
     * Value key for the dangerous-good cache. equals and hashCode both use the match and the
     * vessel type, so keys built from equal arguments hit the same entry, subject to how
     * DangerousGoodMatch defines its own equality.
     */
    private static final class DangerousGoodKey {
        private final DangerousGoodMatch match;
        private final EVesselType vesselType;

        DangerousGoodKey(DangerousGoodMatch match, EVesselType vesselType) {
            this.match = match;
            this.vesselType = vesselType;
        }

        @Override
        public int hashCode() {
            return Objects.hash(match, vesselType);
        }

        @Override
        public boolean equals(Object obj) {
            // Null and other types are unequal; Objects.equals lets either field be null on both
            // sides.
            if (obj == null) {
                return false;
            }

            if (!(obj instanceof DangerousGoodKey)) {
                return false;
            }

            DangerousGoodKey other = (DangerousGoodKey) obj;
            return Objects.equals(match, other.match)
                    && Objects.equals(vesselType, other.vesselType);
        }
    }
}
