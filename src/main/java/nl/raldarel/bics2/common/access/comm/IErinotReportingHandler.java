package nl.raldarel.bics2.common.access.comm;

import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;

/**
 * Builds and sends the ERINOT message of a voyage.
 */
public interface IErinotReportingHandler {

    String reportErinot(CPCargoVoyage cargoVoyage, String previousMessageId, EMessageFunctionType messageFunctionType)
            throws ValidationException;
}
