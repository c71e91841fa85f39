/*
 * Resolves SPA id objects to entities through IDomainEntityResolver. Addresses go through the
 * personal-entity lookup, while locations, vessel types, countries and any other reference entity
 * class go through the reference-entity lookup. Each lookup first returns early on empty input via
 * isEmpty. It then checks the result with AMValidator.checkPresent under UNKNOWN_DOMAIN_KEY,
 * passing the class's simple name and the id that was asked for.
 */
package nl.raldarel.bics2.applic.spa.referencedata;

import com.google.common.base.Strings;

import nl.raldarel.bics2.api.model.IdObject;
import nl.raldarel.bics2.applic.common.IDomainEntityResolver;
import nl.raldarel.bics2.applic.validation.AMValidator;
import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.raldarel.bics2.common.entity.refdata.ReferenceEntity;
import nl.raldarel.bics2.common.entity.refdata.VesselType;

/**
 * Looks up the entity that a SPA id object names by its domain key. No id object (or one without
 * id) gives null; an id that names no entity is a validation error.
 */
public final class SpaToReferenceConverter {

    private final IDomainEntityResolver domainEntityResolver;

    public SpaToReferenceConverter(IDomainEntityResolver domainEntityResolver) {
        this.domainEntityResolver = domainEntityResolver;
    }

    /**
     * An address is not a ReferenceEntity, so it can't go through getReferenceEntity and repeats
     * those steps with the personal lookup.
     */
    public Address getAddress(IdObject idObject) throws ValidationException {
        if (isEmpty(idObject)) {
            return null;
        }
        return AMValidator.checkPresent(domainEntityResolver.findPersonalEntityByDomainKey(Address.class,
                idObject.getId()), EAMError.UNKNOWN_DOMAIN_KEY, Address.class.getSimpleName(), idObject.getId());
    }

    public Location getLocation(IdObject idObject) throws ValidationException {
        return getReferenceEntity(Location.class, idObject);
    }

    public VesselType getVesselType(IdObject idObject) throws ValidationException {
        return getReferenceEntity(VesselType.class, idObject);
    }

    public Country getCountry(IdObject idObject) throws ValidationException {
        return getReferenceEntity(Country.class, idObject);
    }

    /**
     * Works for any reference entity class, so a class without a typed getter here can be resolved
     * by passing the class itself.
     */
    public <R extends ReferenceEntity> R getReferenceEntity(Class<R> type, IdObject idObject)
            throws ValidationException {
        if (isEmpty(idObject)) {
            return null;
        }
        return AMValidator.checkPresent(domainEntityResolver.findReferenceEntityByDomainKey(type, idObject.getId()),
                EAMError.UNKNOWN_DOMAIN_KEY, type.getSimpleName(), idObject.getId());
    }

    /**
     * A blank id, such as a single space, is not empty by this test and goes on to the lookup.
     */
    private static boolean isEmpty(IdObject idObject) {
        return idObject == null || Strings.isNullOrEmpty(idObject.getId());
    }
}
