/*
 * Keeps one formatter for each entity class from which typeahead items and id objects are built,
 * and hands them out by exact class. The map is fixed once the class is loaded, and getFormatter
 * is its only way in. SpaReferenceObjectMapper asks it for the class it is given or, for a single
 * entity, for that entity's unproxied class. Reference entities are shown as a code with a name
 * that depends on the language, while hulls and addresses get labels that ignore the language.
 */
package nl.raldarel.bics2.applic.spa.referencedata;

import com.google.common.collect.ImmutableMap;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.applic.spa.file.convert.LanguageMapper;
import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.entity.refdata.ContainerType;
import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.entity.refdata.DangerousGood;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.raldarel.bics2.common.entity.refdata.NonDangerousGood;
import nl.raldarel.bics2.common.entity.refdata.PackingType;
import nl.raldarel.bics2.common.entity.refdata.ReportingPoint;
import nl.raldarel.bics2.common.entity.refdata.VesselType;
import nl.technolution.core.UnsafeCast;

/**
 * The formatter of each domain entity class that the typeahead serves.
 */
final class SpaReferenceObjectFormatter {

    /**
     * Keys are compared as exact classes, so a subclass or Hibernate proxy of a listed class finds
     * no entry here. Each CodeNameFormatter takes a code getter and a name getter that receives
     * the entity and a language, and country and location have formatter classes of their own. An
     * address label joins organization, given name and family name with single spaces and skips
     * the null parts, so an address with no organization shows only the given and family name.
     */
    private static final ImmutableMap<Class<? extends DomainEntity>, IRefDataFormatter<?>> FORMATTERS =
            ImmutableMap.of(
                    Country.class, new CountryFormatter(),
                    Location.class, new LocationFormatter(),
                    VesselType.class, new CodeNameFormatter<>(VesselType::getDomainKey, VesselType::getName, false),
                    DangerousGood.class, new CodeNameFormatter<>(DangerousGood::getAdnrCode, DangerousGood::getName, true),
                    NonDangerousGood.class,
                    new CodeNameFormatter<>(NonDangerousGood::getHsCode, NonDangerousGood::getName, true),
                    PackingType.class, new CodeNameFormatter<>(PackingType::getDomainKey, PackingType::getName, false),
                    ContainerType.class, new CodeNameFormatter<>(ContainerType::getContId, ContainerType::getName, true),
                    ReportingPoint.class,
                    new CodeNameFormatter<>(ReportingPoint::getDomainKey, ReportingPoint::getName, false),
                    Hull.class, new CodeNameFormatter<Hull>(Hull::getIdentification, (hull, language) -> hull.getName(), false),
                    Address.class, new CodeNameFormatter<Address>(Address::getIdentification, (address, language) -> Stream
                            .of(address.getOrganization(), address.getGivenName(), address.getFamilyName())
                            .filter(Objects::nonNull)
                            .collect(Collectors.joining(" ")), false));

    private SpaReferenceObjectFormatter() {
        // static util class
    }

    /**
     * Converts the API language to the entity language through LanguageMapper, for callers in this
     * package.
     */
    static nl.raldarel.bics2.common.entity.ELanguage getLanguage(ELanguage language) {
        return LanguageMapper.toEntity(language);
    }

    /**
     * The map lookup yields null for a class without an entry. The unchecked cast relies on each
     * formatter being made for the class of its key, as the entries above are.
     */
    static <T extends DomainEntity> IRefDataFormatter<T> getFormatter(Class<T> entityClass) {
        return UnsafeCast.cast(FORMATTERS.get(entityClass));
    }
}
