/*
 * Builds a new caching resolver for each data transaction, giving it reference and personal query
 * services obtained for that same transaction. Because each get call makes a fresh resolver, its
 * cache is not shared between calls. Callers that want reuse within a transaction must keep the
 * returned resolver.
 */
package nl.raldarel.bics2.applic.common;

import javax.inject.Inject;

import nl.raldarel.bics2.common.access.ITransactionalSupplier;
import nl.raldarel.bics2.common.access.reference.IPersonalQueryService;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;
import nl.technolution.hibernate.IDataTx;

/**
 * Supplier of a domain entity resolver based on the given data transaction.
 * The implementation caches all read domain entities inside a transaction.
 */
public final class CachingDomainEntityResolverSupplier implements IDomainEntityResolverSupplier {

    private final ITransactionalSupplier<IReferenceQueryService> referenceQueryServiceSupplier;
    private final ITransactionalSupplier<IPersonalQueryService> personalQueryServiceSupplier;

    @Inject
    public CachingDomainEntityResolverSupplier(
            ITransactionalSupplier<IReferenceQueryService> referenceQueryServiceSupplier,
            ITransactionalSupplier<IPersonalQueryService> personalQueryServiceSupplier) {
        this.referenceQueryServiceSupplier = referenceQueryServiceSupplier;
        this.personalQueryServiceSupplier = personalQueryServiceSupplier;
    }

    @Override
    public IDomainEntityResolver get(IDataTx dataTx) {
        // Both query services are bound to dataTx, so anything this resolver caches was read
        // through that transaction.
        return new CachingDomainEntityResolver(
                referenceQueryServiceSupplier.get(dataTx),
                personalQueryServiceSupplier.get(dataTx));
    }
}
