// Replaces nl.technolution.hibernate.DataSession of the nl.technolution.hibernate library, which no registry serves.
package nl.technolution.hibernate;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Units of work: a session and transaction that commit when the work returns and roll back when it throws.
 */
public final class DataSession {

    private static final ThreadLocal<IDataTx> CURRENT = new ThreadLocal<>();

    private DataSession() {
    }

    /**
     * Work on the data of a transaction.
     */
    @FunctionalInterface
    public interface Work<T, E extends Exception> {
        T apply(IDataTx dataTx) throws E;
    }

    /**
     * Work on the data of a transaction, without a result.
     */
    @FunctionalInterface
    public interface VoidWork<E extends Exception> {
        void accept(IDataTx dataTx) throws E;
    }

    /**
     * Runs the work in the unit of work of this thread, or in a new one when there is none.
     */
    public static <T, E extends Exception> T call(SessionContext context, Work<T, E> work) throws E {
        IDataTx current = CURRENT.get();
        return current != null ? work.apply(current) : callInNestedSession(context, work);
    }

    public static <E extends Exception> void run(SessionContext context, VoidWork<E> work) throws E {
        call(context, dataTx -> {
            work.accept(dataTx);
            return null;
        });
    }

    /**
     * Runs the work in a new session and transaction of its own, apart from any unit of work of this thread.
     */
    public static <T, E extends Exception> T callInNestedSession(SessionContext context, Work<T, E> work) throws E {
        IDataTx outer = CURRENT.get();
        try (Session session = context.getSessionFactory().openSession()) {
            Transaction transaction = session.beginTransaction();
            CURRENT.set(() -> session);
            try {
                T result = work.apply(CURRENT.get());
                transaction.commit();
                return result;
            } catch (Throwable t) {
                if (transaction.isActive()) {
                    transaction.rollback();
                }
                throw t;
            }
        } finally {
            if (outer == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(outer);
            }
        }
    }
}
