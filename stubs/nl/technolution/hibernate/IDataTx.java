// Replaces nl.technolution.hibernate.IDataTx of the nl.technolution.hibernate library, which no registry serves.
package nl.technolution.hibernate;

import org.hibernate.Session;

/**
 * One unit of work: a Hibernate session with its open transaction.
 */
public interface IDataTx {

    Session getHibernateSession();
}
