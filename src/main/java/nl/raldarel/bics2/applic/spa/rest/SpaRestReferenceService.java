/*
 * Answers reference data REST calls: typeahead lookups, good information, and triggering or
 * checking a reference data update. A typeahead request resolves its entity class by name and is
 * filled first with entities fetched by the requested domain keys. Only if those leave room below
 * maxResults is it topped up with entities found by the request's criteria plus a paging
 * criterion, and SpaReferenceObjectMapper merges both lists into the combobox response. Domain key
 * lookups go to the reference or the personal query service, depending on whether the class is a
 * ReferenceEntity or a PersonalEntity.
 */
package nl.raldarel.bics2.applic.spa.rest;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;
import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.NotFoundException;
import nl.raldarel.bics2.api.ReferenceApiService;
import nl.raldarel.bics2.api.model.ComboboxRequest;
import nl.raldarel.bics2.api.model.ComboboxResponse;
import nl.raldarel.bics2.api.model.Criterion;
import nl.raldarel.bics2.api.model.CriterionPaging;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.GoodInfo;
import nl.raldarel.bics2.applic.spa.file.convert.SpaGoodInfoMapper;
import nl.raldarel.bics2.applic.spa.referencedata.IReferencedataUpdater;
import nl.raldarel.bics2.applic.spa.referencedata.SpaReferenceObjectMapper;
import nl.raldarel.bics2.applic.spa.rest.criteria.SpaCriterionConverter;
import nl.raldarel.bics2.common.access.reference.IPersonalQueryService;
import nl.raldarel.bics2.common.access.reference.IReferenceCriteriaService;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;
import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.raldarel.bics2.common.entity.personal.PersonalEntity;
import nl.raldarel.bics2.common.entity.refdata.DangerousGood;
import nl.raldarel.bics2.common.entity.refdata.NonDangerousGood;
import nl.raldarel.bics2.common.entity.refdata.ReferenceEntity;
import nl.technolution.core.UnsafeCast;

public final class SpaRestReferenceService extends ReferenceApiService {

    private IReferenceQueryService referenceQueryService;

    private IPersonalQueryService personalQueryService;

    private IReferenceCriteriaService criteriaService;

    private IReferencedataUpdater referencedataUpdater;

    public SpaRestReferenceService(IReferenceQueryService referenceQueryService,
            IPersonalQueryService personalQueryService, IReferenceCriteriaService criteriaService,
            IReferencedataUpdater referencedataUpdater) {
        // All four collaborators are required; a null argument fails construction.
        this.referenceQueryService = Objects.requireNonNull(referenceQueryService);
        this.personalQueryService = Objects.requireNonNull(personalQueryService);
        this.criteriaService = Objects.requireNonNull(criteriaService);
        this.referencedataUpdater = Objects.requireNonNull(referencedataUpdater);
    }

    @Override
    public Response getTypeaheadResults(@NotNull String entityClassName,
            @NotNull Integer maxResults, ComboboxRequest typeaheadRequest, Context context) {
        ComboboxResponse response = getResults(entityClassName, maxResults, typeaheadRequest);
        return Response.ok(response).build();
    }

    @Override
    public Response manualUpdateReferencedata(Context context) throws NotFoundException {
        referencedataUpdater.triggerUpdater();
        return Response.ok().build();
    }

    @Override
    public Response getGoodInfo(Boolean isDangerous, String domainKey, ELanguage language, Context context) {

        // Fallback answer when no good matches: the key as code, the name UNKNOWN and isDangerous
        // false, even when a dangerous good was searched for.
        GoodInfo result = new GoodInfo().isDangerous(false).code(domainKey).name("UNKNOWN");

        // The Boolean is unboxed here and decides which entity class is searched by domain key.
        if (isDangerous) {
            DangerousGood good = referenceQueryService.findByDomainKey(DangerousGood.class, domainKey);
            if (good != null) {
                result = SpaGoodInfoMapper.fromDangerousGood(good, language);
            }
        } else {
            NonDangerousGood good = referenceQueryService.findByDomainKey(NonDangerousGood.class, domainKey);
            if (good != null) {
                result = SpaGoodInfoMapper.fromNonDangerousGood(good, language);
            }
        }

        return Response.ok(result).build();
    }

    @Override
    public Response isReferencedataUpdateAvailable(Context context) {
        return Response.ok(referencedataUpdater.isReferencedataUpdateAvailable())
            .build();
    }

    /**
     * Perform a combination of ID based and Criteria based retrieval, and return the combined result.
     * Starts with IDs, and add criteria if these do not cover all available slots.
     */
    private <T extends DomainEntity> ComboboxResponse getResults(String entityClassName, int maxResults,
            ComboboxRequest typeaheadRequest) {
        // Resolves the class from its name and casts it unchecked to T; the queries and the mapper
        // below rely on that type.
        Class<T> clazz = UnsafeCast.cast(SpaReferenceClasses.getClassForName(entityClassName));

        // 1) priority suggestions: retrieve by ID with no upper limit
        List<T> prioritySuggestions = getEntitiesByDomainKeys(clazz, typeaheadRequest.getDomainKeys());
        // Example with maxResults 10: if the domain keys yield 10 or more entities, the criteria
        // search is skipped and the second list is empty; if they yield 3, the criteria search
        // runs and the mapper receives both lists together with the limit.
        List<T> suggestions = prioritySuggestions.size() >= maxResults ? Collections.emptyList()
                : getEntitiesByCriteria(clazz, maxResults, typeaheadRequest.getCriteria());

        return SpaReferenceObjectMapper.mapEntityListToResponse(prioritySuggestions, suggestions,
                maxResults, clazz, typeaheadRequest.getLanguage(), typeaheadRequest.getColumns());
    }

    private <T extends DomainEntity> List<T> getEntitiesByDomainKeys(Class<T> entityClass,
            Collection<String> domainKeys) {
        // Null or empty keys give an empty list without any query.
        if (domainKeys == null || domainKeys.isEmpty()) {
            return Collections.emptyList();
        }

        // Reference entities are checked first, then personal entities; any other DomainEntity
        // subclass is rejected with an IllegalArgumentException.
        if (ReferenceEntity.class.isAssignableFrom(entityClass)) {
            return referenceQueryService.findByDomainKeys(entityClass, domainKeys);
        } else if (PersonalEntity.class.isAssignableFrom(entityClass)) {
            return personalQueryService.findByDomainKeys(entityClass, domainKeys);
        }
        throw new IllegalArgumentException("Unsupported class: " + entityClass);
    }

    private <T extends DomainEntity> List<T> getEntitiesByCriteria(Class<T> entityClass, int maxResults,
            List<Criterion> criteria) {
        // A null criteria list turns the criteria search off; an empty list is still sent to the
        // criteria service, holding only the paging criterion.
        if (criteria == null) {
            return Collections.emptyList();
        }

        // The paging criterion is appended to the request's own list before conversion, so the
        // list passed in grows by one element.
        criteria.add(getPagingCriterion(maxResults));
        return criteriaService.findEntitiesByCriteria(entityClass,
                criteria.stream()
                    .map(SpaCriterionConverter::fromSpa)
                    .collect(Collectors.toList())
        );
    }

    private Criterion getPagingCriterion(int maxResults) {
        // Asks for the first page, sized one above the limit: for maxResults 10, both
        // resultsPerPage and nrOfResultsTotal become 11.
        return new CriterionPaging().pageNr(0)
            .resultsPerPage(maxResults + 1)
            .nrOfResultsTotal(maxResults + 1)
            .type("paging");
    }
}
