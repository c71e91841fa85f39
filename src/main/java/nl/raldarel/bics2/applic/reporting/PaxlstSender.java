/*
 * Sends the PAXLST messages of one person extension through the reporting handler. The three send
 * methods differ only in the previous message id and the function type they pass, and each returns
 * the handler's message id. validateForSend refuses an extension without persons, and
 * getReportingUnit hands out the entity behind the compound object.
 */
package nl.raldarel.bics2.applic.reporting;

import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.comm.EMessageFunctionType;
import nl.raldarel.bics2.common.access.comm.IPaxlstReportingHandler;
import nl.raldarel.bics2.common.entity.compound.CPPersonExtension;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;

/**
 * Uses the ERI interface to send a PAXLST message.
 */
final class PaxlstSender implements IReportingUnitSender {

    private final CPPersonExtension cpPersonExtension;

    private final IPaxlstReportingHandler paxlstReportingHandler;

    PaxlstSender(CPPersonExtension personExtension, IPaxlstReportingHandler paxlstReportingHandler) {
        this.cpPersonExtension = personExtension;
        this.paxlstReportingHandler = paxlstReportingHandler;
    }

    @Override
    public String sendNew() throws ValidationException {
        // A new message refers to no earlier message, so null goes in place of the previous
        // message id.
        return paxlstReportingHandler.reportPaxlst(cpPersonExtension, null, EMessageFunctionType.NEW);
    }

    @Override
    public String sendModification(String previousMessageId) throws ValidationException {
        // The previous message id names the message that this modification replaces.
        return paxlstReportingHandler.reportPaxlst(cpPersonExtension, previousMessageId, EMessageFunctionType.MODIFICATION);
    }

    @Override
    public String sendCancelation(String previousMessageId) throws ValidationException {
        // The previous message id names the message that this cancellation withdraws.
        return paxlstReportingHandler.reportPaxlst(cpPersonExtension, previousMessageId, EMessageFunctionType.CANCELLATION);
    }

    @Override
    public void validateForSend() throws ValidationException {
        // Checked before sending: an empty person list would make a message without passengers.
        if (cpPersonExtension.getPersons().isEmpty()) {
            throw new ValidationException(EAMError.PERSON_EXTENSION_NO_PERSONS);
        }
    }

    @Override
    public ReportingUnitEntity getReportingUnit() {
        return cpPersonExtension.entity();
    }
}
