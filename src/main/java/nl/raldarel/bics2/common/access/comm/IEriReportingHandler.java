package nl.raldarel.bics2.common.access.comm;

import nl.raldarel.bics2.common.entity.refdata.Provider;

/**
 * Gives the reporting handlers that send to a provider.
 */
public interface IEriReportingHandler {

    IErinotReportingHandler getErinotReportingHandler(Provider provider);

    IPaxlstReportingHandler getPaxlstReportingHandler(Provider provider);
}
