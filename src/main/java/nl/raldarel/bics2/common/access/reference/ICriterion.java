package nl.raldarel.bics2.common.access.reference;

/**
 * A criterion of a reference data search.
 */
public interface ICriterion {

    /**
     * Entities whose property contains the value, ignoring case.
     */
    record Like(String property, String value) implements ICriterion {
    }

    /**
     * The page (from 0) of the results, in pages of the given size.
     */
    record Paging(int pageNr, int resultsPerPage) implements ICriterion {
    }
}
