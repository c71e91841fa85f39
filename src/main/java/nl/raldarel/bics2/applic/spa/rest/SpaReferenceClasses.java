/*
 * Resolves a simple class name sent by the SPA to one of ten fixed domain entity classes, through
 * a map built once when the class loads. Any other name fails with an IllegalArgumentException.
 */
package nl.raldarel.bics2.applic.spa.rest;

import com.google.common.collect.ImmutableMap;

import java.util.stream.Stream;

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

/**
 * The domain entity classes that the SPA typeahead serves, by their simple class name.
 */
final class SpaReferenceClasses {

    /**
     * Keyed by Class.getSimpleName, so the SPA sends e.g. "Country", not the qualified name.
     * Guava's toImmutableMap throws on a duplicate key, so two listed classes with the same simple
     * name would break class initialisation.
     */
    private static final ImmutableMap<String, Class<? extends DomainEntity>> CLASSES = Stream
            .<Class<? extends DomainEntity>>of(Country.class, Location.class, VesselType.class, DangerousGood.class, NonDangerousGood.class,
                    PackingType.class, ContainerType.class, ReportingPoint.class, Hull.class, Address.class)
            .collect(ImmutableMap.toImmutableMap(Class::getSimpleName, entityClass -> entityClass));

    private SpaReferenceClasses() {
        // static util class
    }

    /**
     * The match is exact and case-sensitive. An unknown name becomes an IllegalArgumentException
     * instead of a null result, so callers never have to check for null.
     */
    static Class<? extends DomainEntity> getClassForName(String entityClassName) {
        Class<? extends DomainEntity> entityClass = CLASSES.get(entityClassName);
        if (entityClass == null) {
            throw new IllegalArgumentException("Unknown entity class: " + entityClassName);
        }
        return entityClass;
    }
}
