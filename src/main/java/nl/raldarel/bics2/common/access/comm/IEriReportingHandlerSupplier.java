package nl.raldarel.bics2.common.access.comm;

import nl.raldarel.bics2.common.access.ITransactionalSupplier;

/**
 * Supplies the reporting handler of a data transaction; its messages go out after that
 * transaction commits.
 */
public interface IEriReportingHandlerSupplier extends ITransactionalSupplier<IEriReportingHandler> {
}
