/*
 * Contract that ReferenceQueryService implements: lookups by domain key or code, the convoy vessel
 * types, and dangerous good matching. It also has fallback lookups that retry with a shorter code
 * when the exact code is missing.
 */
package nl.raldarel.bics2.common.access.reference;

import java.util.Collection;
import java.util.List;

import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.raldarel.bics2.common.entity.refdata.ContainerType;
import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.entity.refdata.DangerousGood;
import nl.raldarel.bics2.common.entity.refdata.DangerousGoodMatch;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.raldarel.bics2.common.entity.refdata.NonDangerousGood;
import nl.raldarel.bics2.common.entity.refdata.PackingType;
import nl.raldarel.bics2.common.entity.refdata.Provider;
import nl.raldarel.bics2.common.entity.refdata.ReferenceEntity;
import nl.raldarel.bics2.common.entity.refdata.ReportingPoint;
import nl.raldarel.bics2.common.entity.refdata.VesselType;

/**
 * Reads the reference data; a lookup that finds nothing returns null. A dangerous good match
 * gives the goods of every vessel type.
 */
public interface IReferenceQueryService {

    <T extends ReferenceEntity> T findByDomainKey(Class<T> type, String domainKey);

    <T extends DomainEntity> List<T> findByDomainKeys(Class<T> type, Collection<String> domainKeys);

    Provider findProviderById(String providerId);

    VesselType findVesselTypeByUNRec28(String unRec28);

    Collection<VesselType> getAllConvoyTypes();

    /**
     * A hazard class or packing group left null in the match matches any value.
     * ConeCalcQueryService uses this method to find the same substance's entry for the hull's
     * vessel kind.
     */
    List<DangerousGood> findDangerousGoodMatch(DangerousGoodMatch match);

    /**
     * The fallback takes the entry whose HS code is the longest prefix of the given code. For
     * example, for 27101943, an entry 2710 wins over an entry 27.
     */
    NonDangerousGood findNonDangerousGoodByHSCodeUsingFallback(String hsCode);

    Location findLocationBySrsCodeUsingFallback(String srsCode);

    /**
     * The fallback prefixes are five characters for SRS codes and three for ISO 6346 ids. For
     * example, a missing 22T1 gives the first active type, by domain key, that starts with 22T.
     */
    ContainerType findContainerTypeByIdUsingFallback(String containerTypeId);

    PackingType findPackingTypeById(String packingTypeId);

    Country findCountryByCode(String countryCode);

    ReportingPoint findReportingPointByTrafficCenter(String trafficCenterId);
}
