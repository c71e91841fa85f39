package nl.raldarel.bics2.common.access;

import nl.technolution.hibernate.IDataTx;

/**
 * Supplies a service that works in the given data transaction.
 */
public interface ITransactionalSupplier<T> {

    T get(IDataTx dataTx);
}
