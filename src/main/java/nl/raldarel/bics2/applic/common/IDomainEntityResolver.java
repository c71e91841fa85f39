package nl.raldarel.bics2.applic.common;

import nl.raldarel.bics2.common.entity.personal.PersonalEntity;
import nl.raldarel.bics2.common.entity.refdata.ReferenceEntity;

/**
 * Finds reference and personal entities by their domain key.
 */
public interface IDomainEntityResolver {

    <R extends ReferenceEntity> R findReferenceEntityByDomainKey(Class<R> type, String domainKey);

    <P extends PersonalEntity> P findPersonalEntityByDomainKey(Class<P> type, String domainKey);
}
