// Replaces nl.technolution.hibernate.NamedQuery of the nl.technolution.hibernate library, which no registry serves.
package nl.technolution.hibernate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The HQL of a DAO method, run by the DAO's getNamedQuery or getNamedUpdateQuery.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NamedQuery {

    String query();
}
