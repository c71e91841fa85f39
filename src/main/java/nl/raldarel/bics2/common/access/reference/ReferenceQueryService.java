package nl.raldarel.bics2.common.access.reference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.raldarel.bics2.common.entity.personal.Address;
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
import nl.technolution.hibernate.IDataTx;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.query.Query;

/**
 * Reads the reference data in a unit of work; a reference entity's domain key is its code (country, SRS,
 * UN/ECE Rec 28, ADN, HS, ISO 6346, packing type, provider or traffic centre id). A lookup by domain key gives
 * the newest entity, erased or not; the other lookups and the searches give entities in use.
 */
public final class ReferenceQueryService extends DomainEntityQueries
        implements IReferenceQueryService, IReferenceCriteriaService {

    public ReferenceQueryService(IDataTx dataTx) {
        super(dataTx);
    }

    @Override
    public <T extends ReferenceEntity> T findByDomainKey(Class<T> type, String domainKey) {
        return newest(type, domainKey);
    }

    @Override
    public Provider findProviderById(String providerId) {
        return active(Provider.class, providerId);
    }

    @Override
    public VesselType findVesselTypeByUNRec28(String unRec28) {
        return active(VesselType.class, unRec28);
    }

    @Override
    public Collection<VesselType> getAllConvoyTypes() {
        return dataTx.getHibernateSession()
            .createQuery("from VesselType where convoyType = true and erased = false order by domainKey", VesselType.class)
            .list();
    }

    /**
     * A hazard class or packing group that the match leaves out matches any.
     */
    @Override
    public List<DangerousGood> findDangerousGoodMatch(DangerousGoodMatch match) {
        return dataTx.getHibernateSession()
            .createQuery("from DangerousGood where erased = false and unNumber = :un"
                + " and (:hc is null or hazardClass = :hc) and (:pg is null or packingGroup = :pg)"
                + " order by primaryKey", DangerousGood.class)
            .setParameter("un", match.getUnNumber())
            .setParameter("hc", match.getHazardClass())
            .setParameter("pg", match.getPackingGroup())
            .list();
    }

    /**
     * The good of the HS code, else of the longest HS code that the code starts with.
     */
    @Override
    public NonDangerousGood findNonDangerousGoodByHSCodeUsingFallback(String hsCode) {
        return first(NonDangerousGood.class,
            "where erased = false and :key like concat(hsCode, '%') order by length(hsCode) desc", hsCode);
    }

    /**
     * The location of the SRS code, else the first of the same UN/LOCODE (the first five characters).
     */
    @Override
    public Location findLocationBySrsCodeUsingFallback(String srsCode) {
        return activeUsingFallback(Location.class, srsCode, 5);
    }

    /**
     * The container type of the ISO 6346 code, else the first of the same size and type group (the first
     * three characters).
     */
    @Override
    public ContainerType findContainerTypeByIdUsingFallback(String containerTypeId) {
        return activeUsingFallback(ContainerType.class, containerTypeId, 3);
    }

    @Override
    public PackingType findPackingTypeById(String packingTypeId) {
        return active(PackingType.class, packingTypeId);
    }

    @Override
    public Country findCountryByCode(String countryCode) {
        return active(Country.class, countryCode);
    }

    @Override
    public ReportingPoint findReportingPointByTrafficCenter(String trafficCenterId) {
        return active(ReportingPoint.class, trafficCenterId);
    }

    /**
     * Entities whose properties contain the like values, ignoring case, by domain key, on the page asked. The
     * property "name" stands for the names in every language, of an address for its organisation and person
     * names. An unknown property is refused.
     */
    @Override
    public <T extends DomainEntity> List<T> findEntitiesByCriteria(Class<T> type, List<? extends ICriterion> criteria) {
        CriteriaBuilder builder = dataTx.getHibernateSession().getCriteriaBuilder();
        CriteriaQuery<T> query = builder.createQuery(type);
        Root<T> root = query.from(type);
        List<Predicate> predicates = new ArrayList<>(List.of(builder.isFalse(root.get("erased"))));
        ICriterion.Paging paging = null;
        for (ICriterion criterion : criteria) {
            if (criterion instanceof ICriterion.Like) {
                ICriterion.Like like = (ICriterion.Like) criterion;
                String pattern = "%" + like.value().toLowerCase() + "%";
                predicates.add(builder.or(properties(type, like.property()).stream()
                    .map(property -> builder.like(builder.lower(root.get(property)), pattern))
                    .toArray(Predicate[]::new)));
            } else {
                paging = (ICriterion.Paging) criterion;
            }
        }
        Query<T> result = dataTx.getHibernateSession()
            .createQuery(query.where(predicates.toArray(Predicate[]::new)).orderBy(builder.asc(root.get("domainKey"))));
        if (paging != null) {
            result.setFirstResult(paging.pageNr() * paging.resultsPerPage()).setMaxResults(paging.resultsPerPage());
        }
        return result.list();
    }

    private static List<String> properties(Class<?> type, String property) {
        if ("name".equals(property) && ReferenceEntity.class.isAssignableFrom(type)) {
            return List.of("nameNl", "nameEn", "nameFr", "nameDe");
        }
        if ("name".equals(property) && type == Address.class) {
            return List.of("organization", "givenName", "familyName");
        }
        return List.of(property);
    }

    private <T> T activeUsingFallback(Class<T> type, String code, int prefixLength) {
        T entity = active(type, code);
        return entity != null ? entity
            : first(type, "where erased = false and domainKey like :key order by domainKey",
                StringUtils.left(code, prefixLength) + "%");
    }
}
