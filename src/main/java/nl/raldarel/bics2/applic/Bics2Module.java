package nl.raldarel.bics2.applic;

import com.google.inject.AbstractModule;

import nl.raldarel.bics2.common.access.ITransactionalSupplier;
import nl.raldarel.bics2.common.access.TransactionalProxy;
import nl.technolution.hibernate.SessionContext;

/**
 * Binds each interface of the program to its implementation.
 */
public final class Bics2Module extends AbstractModule {

    private final SessionContext sessionContext;

    public Bics2Module(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    @Override
    protected void configure() {
        bind(SessionContext.class).toInstance(sessionContext);
    }

    private <T> T transactional(Class<T> type, ITransactionalSupplier<T> supplier) {
        return TransactionalProxy.of(type, sessionContext, supplier);
    }
}
