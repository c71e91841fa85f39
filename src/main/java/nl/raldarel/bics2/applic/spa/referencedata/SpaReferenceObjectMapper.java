/*
 * Turns typeahead results into a ComboboxResponse, and single entities into SPA id objects, using
 * the per-class formatter from SpaReferenceObjectFormatter for labels and columns.
 * mapEntityListToResponse drops the suggestions already offered as priority suggestions, fills
 * what is left of maxResults and flags whether more were found. toItems builds each item from the
 * formatter's id object and column data.
 */
package nl.raldarel.bics2.applic.spa.referencedata;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import nl.raldarel.bics2.api.model.ComboboxItem;
import nl.raldarel.bics2.api.model.ComboboxResponse;
import nl.raldarel.bics2.api.model.EColumnId;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.technolution.core.UnsafeCast;

import org.hibernate.Hibernate;

/**
 * Maps the entities found by the typeahead to its response: every priority suggestion, then the
 * other suggestions that are no priority suggestion, as far as maxResults allows.
 */
public final class SpaReferenceObjectMapper {

    private SpaReferenceObjectMapper() {
        // static util class
    }

    /**
     * Priority suggestions are never cut. For example, with maxResults 10, three priority
     * suggestions and twelve suggestions of which two share a priority key, ten others remain and
     * seven slots are free. The first seven are sent and moreAvailable is true. If maxResults is
     * below the priority count, no slot is free and any remaining suggestion sets moreAvailable.
     */
    public static <T extends DomainEntity> ComboboxResponse mapEntityListToResponse(List<T> prioritySuggestions,
            List<T> suggestions, int maxResults, Class<T> entityClass, ELanguage language, List<EColumnId> columns) {
        IRefDataFormatter<T> formatter = SpaReferenceObjectFormatter.getFormatter(entityClass);
        // A null column list means that no columns are filled in.
        List<EColumnId> shownColumns = columns == null ? Collections.emptyList() : columns;

        // Duplicates are found by domain key, not by object identity, so a different instance with
        // the same key is still dropped.
        Set<String> priorityKeys = prioritySuggestions.stream()
                .map(DomainEntity::getDomainKey)
                .collect(Collectors.toSet());
        List<T> others = suggestions.stream()
                .filter(entity -> !priorityKeys.contains(entity.getDomainKey()))
                .collect(Collectors.toList());
        // Math.max keeps the slot count at zero when the priority suggestions alone exceed
        // maxResults.
        int freeSlots = Math.max(0, maxResults - prioritySuggestions.size());

        return new ComboboxResponse()
                .prioritySuggestions(toItems(prioritySuggestions, formatter, language, shownColumns))
                .suggestions(toItems(others.subList(0, Math.min(freeSlots, others.size())), formatter, language,
                        shownColumns))
                .moreAvailable(others.size() > freeSlots);
    }

    /**
     * The id object of an entity in the language, null for no entity.
     */
    public static nl.raldarel.bics2.api.model.IdObject toIdObject(DomainEntity entity, ELanguage language) {
        if (entity == null) {
            return null;
        }
        // Hibernate.getClass gives the real class behind a proxy, which is needed because
        // formatters are found by exact class.
        Class<DomainEntity> entityClass = UnsafeCast.cast(Hibernate.getClass(entity));
        return SpaReferenceObjectFormatter.getFormatter(entityClass).getIdObject(entity, language).toSpa();
    }

    private static <T extends DomainEntity> List<ComboboxItem> toItems(List<T> entities, IRefDataFormatter<T> formatter,
            ELanguage language, List<EColumnId> columns) {
        return entities.stream()
                .map(entity -> new ComboboxItem()
                        .idObject(formatter.getIdObject(entity, language).toSpa())
                        .columns(formatter.getColumnData(entity, language, columns)))
                .collect(Collectors.toList());
    }
}
