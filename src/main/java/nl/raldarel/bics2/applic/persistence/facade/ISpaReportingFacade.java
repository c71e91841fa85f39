package nl.raldarel.bics2.applic.persistence.facade;

import java.util.List;

import nl.raldarel.bics2.api.model.AdditionalMessageInfo;
import nl.raldarel.bics2.applic.entity.message.EMessageNotificationType;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.message.EMessageType;

/**
 * Reporting actions on a reporting unit, given by its primary key and message type.
 */
public interface ISpaReportingFacade {

    void manuallyConfirm(int reportingUnitId, EMessageType messageType) throws ValidationException;

    void manuallyReject(int reportingUnitId, EMessageType messageType) throws ValidationException;

    // Sets the first reporting point of the reporting unit.
    void updateReportingUnit(int reportingUnitId, String firstReportingPointId, EMessageType messageType)
            throws ValidationException;

    // Reports the reporting unit again as new to the given first reporting point.
    String resendNew(int reportingUnitId, String firstReportingPointId, EMessageType messageType,
            AdditionalMessageInfo additionalMessageInfo) throws ValidationException;

    ReportingUnitEntity getReportingUnit(int reportingUnitId, EMessageType messageType) throws ValidationException;

    // Creates the message summary that the scheduler sends, after setting the first reporting point when one is
    // given. Returns the reference of the message, as IAMFileMessageFacade.sendMessages does.
    String report(int reportingUnitId, String firstReportingPointId, EMessageType messageType,
            AdditionalMessageInfo additionalMessageInfo, EMessageNotificationType notificationType,
            boolean archiveIfReportedEnd) throws ValidationException;

    // The messages of the reporting unit, the oldest first.
    List<MessageSummary> getCommunicationHistory(int reportingUnitId, EMessageType messageType);
}
