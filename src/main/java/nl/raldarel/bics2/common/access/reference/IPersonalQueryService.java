/*
 * The read side of the personal data: one entity or many by domain key, plus the address to send
 * from.
 */
package nl.raldarel.bics2.common.access.reference;

import java.util.Collection;
import java.util.List;

import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.personal.PersonalEntity;

/**
 * Reads the personal data.
 */
public interface IPersonalQueryService {

    <T extends PersonalEntity> T findByDomainKey(Class<T> type, String domainKey);

    <T extends DomainEntity> List<T> findByDomainKeys(Class<T> type, Collection<String> domainKeys);

    /**
     * PersonalDataService returns the last active address with the home account purpose, or null
     * when there is none.
     */
    Address getSenderAddress();
}
