/*
 * Lookup contract the import code uses to resolve reference data from codes, each method returning
 * the matching reference entity. CachingImportQueryService implements it by caching results from
 * IReferenceQueryService, and in that implementation a lookup that finds nothing returns null
 * rather than throwing.
 */
package nl.raldarel.bics2.applic.io;

import nl.raldarel.bics2.common.access.reference.EVesselType;
import nl.raldarel.bics2.common.entity.refdata.ContainerType;
import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.entity.refdata.DangerousGood;
import nl.raldarel.bics2.common.entity.refdata.DangerousGoodMatch;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.raldarel.bics2.common.entity.refdata.NonDangerousGood;
import nl.raldarel.bics2.common.entity.refdata.PackingType;
import nl.raldarel.bics2.common.entity.refdata.ReportingPoint;
import nl.raldarel.bics2.common.entity.refdata.VesselType;

public interface IImportQueryService {
    /**
     * Unlike the other lookups, this one also takes a vessel type and returns a single good
     * applicable to it, chosen from possibly several matches.
     */
    DangerousGood findDangerousGoodMatch(DangerousGoodMatch match, EVesselType vesselType);

    NonDangerousGood findNonDangerousGoodByHSCodeUsingFallback(String hsCode);

    Location findLocationBySrsCodeUsingFallback(String srsCode);

    ReportingPoint findReportingPointByTrafficCenter(String trafficCenterId);

    VesselType findVesselTypeByUNRec28(String unRec28);

    ContainerType findContainerTypeByIdUsingFallback(String containerTypeId);

    PackingType findPackingTypeById(String packingTypeId);

    Country findCountryByCode(String countryCode);
}
