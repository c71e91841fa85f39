/*
 * Turns a SPA criterion into a reference data search criterion. A like criterion keeps its
 * property and value, a paging criterion keeps its page number and results per page, and any other
 * kind is rejected.
 */
package nl.raldarel.bics2.applic.spa.rest.criteria;

import nl.raldarel.bics2.api.model.Criterion;
import nl.raldarel.bics2.api.model.CriterionLike;
import nl.raldarel.bics2.api.model.CriterionPaging;
import nl.raldarel.bics2.common.access.reference.ICriterion;

/**
 * Converts a SPA search criterion to the criterion of the reference data search.
 */
public final class SpaCriterionConverter {

    private SpaCriterionConverter() {
        // static util class
    }

    public static ICriterion fromSpa(Criterion criterion) {
        if (criterion instanceof CriterionLike) {
            CriterionLike like = (CriterionLike) criterion;
            return new ICriterion.Like(like.getProperty(), like.getValue());
        }
        if (criterion instanceof CriterionPaging) {
            CriterionPaging paging = (CriterionPaging) criterion;
            return new ICriterion.Paging(paging.getPageNr(), paging.getResultsPerPage());
        }
        // Every criterion kind other than the two above ends here. A null criterion passes neither
        // instanceof test, so it also reaches this line and fails on getType.
        throw new IllegalArgumentException("Unsupported criterion type: " + criterion.getType());
    }
}
