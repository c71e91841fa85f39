package nl.raldarel.bics2.common.access.reference;

import java.util.List;

import nl.raldarel.bics2.common.entity.DomainEntity;

/**
 * Searches reference and personal data by criteria.
 */
public interface IReferenceCriteriaService {

    <T extends DomainEntity> List<T> findEntitiesByCriteria(Class<T> type, List<? extends ICriterion> criteria);
}
