package nl.raldarel.bics2.applic.persistence.facade;

import nl.raldarel.bics2.api.model.AdditionalMessageInfo;
import nl.raldarel.bics2.common.ValidationException;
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
}
