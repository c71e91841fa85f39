package nl.raldarel.bics2.applic.reporting;

import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;

/**
 * Validates and sends the messages of one reporting unit. Each send returns the id of the message
 * that went out.
 */
interface IReportingUnitSender {

    String sendNew() throws ValidationException;

    String sendModification(String previousMessageId) throws ValidationException;

    String sendCancelation(String previousMessageId) throws ValidationException;

    void validateForSend() throws ValidationException;

    ReportingUnitEntity getReportingUnit();
}
