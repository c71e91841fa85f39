package nl.raldarel.bics2.common.access;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import nl.technolution.hibernate.DataSession;
import nl.technolution.hibernate.SessionContext;

/**
 * Serves a service that works in a data transaction as a singleton: each call runs in the unit of work of
 * the calling thread, or in a new one, on a service that the supplier creates for that transaction.
 */
public final class TransactionalProxy {

    private TransactionalProxy() {
    }

    public static <T> T of(Class<T> type, SessionContext context, ITransactionalSupplier<T> supplier) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> DataSession.call(context, dataTx -> {
                    try {
                        return method.invoke(supplier.get(dataTx), args);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof Error) {
                            throw (Error) e.getCause();
                        }
                        throw (Exception) e.getCause();
                    }
                })));
    }
}
