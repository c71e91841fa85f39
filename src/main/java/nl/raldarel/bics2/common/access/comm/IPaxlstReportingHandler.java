package nl.raldarel.bics2.common.access.comm;

import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.compound.CPPersonExtension;

/**
 * Builds and sends the PAXLST message of a voyage's persons.
 */
public interface IPaxlstReportingHandler {

    String reportPaxlst(CPPersonExtension personExtension, String previousMessageId, EMessageFunctionType messageFunctionType)
            throws ValidationException;
}
