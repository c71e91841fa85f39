// Replaces nl.technolution.hibernate.SessionContext of the nl.technolution.hibernate library, which no registry serves.
package nl.technolution.hibernate;

import org.hibernate.SessionFactory;

/**
 * Holds the session factory that the units of work of {@link DataSession} open their sessions from.
 */
public final class SessionContext {

    private final SessionFactory sessionFactory;

    public SessionContext(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }
}
