package nl.raldarel.bics2.applic.spa.referencedata;

import com.google.common.collect.ImmutableMap;

import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.applic.spa.file.convert.LanguageMapper;
import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.technolution.core.UnsafeCast;

/**
 * The formatter of each domain entity class that the typeahead serves.
 */
final class SpaReferenceObjectFormatter {

    private static final ImmutableMap<Class<? extends DomainEntity>, IRefDataFormatter<?>> FORMATTERS =
            ImmutableMap.of(
                    Country.class, new CountryFormatter(),
                    Location.class, new LocationFormatter());

    private SpaReferenceObjectFormatter() {
        // static util class
    }

    static nl.raldarel.bics2.common.entity.ELanguage getLanguage(ELanguage language) {
        return LanguageMapper.toEntity(language);
    }

    static <T extends DomainEntity> IRefDataFormatter<T> getFormatter(Class<T> entityClass) {
        IRefDataFormatter<?> formatter = FORMATTERS.get(entityClass);
        if (formatter == null) {
            throw new UnsupportedOperationException("Reference data");
        }
        return UnsafeCast.cast(formatter);
    }
}
