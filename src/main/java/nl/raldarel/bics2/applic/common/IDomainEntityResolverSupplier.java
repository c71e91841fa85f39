package nl.raldarel.bics2.applic.common;

import nl.technolution.hibernate.IDataTx;

/**
 * Supplies a domain entity resolver working in the given data transaction.
 */
public interface IDomainEntityResolverSupplier {

    IDomainEntityResolver get(IDataTx dataTx);
}
