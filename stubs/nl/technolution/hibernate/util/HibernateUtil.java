// Replaces nl.technolution.hibernate.util.HibernateUtil of the nl.technolution.hibernate library, which no registry
// serves.
package nl.technolution.hibernate.util;

import org.hibernate.query.Query;

/**
 * Query helpers.
 */
public final class HibernateUtil {

    private HibernateUtil() {
    }

    /**
     * The result of a count query, 0 when it has none.
     */
    public static long count(Query<? extends Number> query) {
        Number count = query.uniqueResult();
        return count == null ? 0 : count.longValue();
    }
}
