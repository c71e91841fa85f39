/*
 * Declares what the SPA dashboard can do with a reporting unit, found by its id and message type,
 * and with a voyage file, found by its id. This covers reading send info, forcing a confirm or
 * reject, reporting, resending, reading the cargo and message history, and archiving or deleting a
 * file.
 */
package nl.raldarel.bics2.applic.spa.rest;

import java.util.List;

import nl.raldarel.bics2.api.NotFoundException;
import nl.raldarel.bics2.api.model.AdditionalMessageInfo;
import nl.raldarel.bics2.api.model.Consignment;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.MessageInfo;
import nl.raldarel.bics2.api.model.SendInfo;
import nl.raldarel.bics2.applic.entity.message.EMessageNotificationType;
import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.raldarel.bics2.common.web.IContextProvider;

/**
 * Reporting actions and file operations of the dashboard.
 */
public interface IDashboardController extends IContextProvider {

    SendInfo getSendInfo(Integer reportingUnitId, EMessageType messageType, ELanguage language);

    void forceConfirm(Integer reportingUnitId, EMessageType messageType);

    void forceReject(Integer reportingUnitId, EMessageType messageType);

    void reportMessage(Integer reportingUnitId, String firstReportingPointId, EMessageType messageType,
            AdditionalMessageInfo additionalMessageInfo, EMessageNotificationType notificationType);

    void reportEndAndArchiveFile(Integer reportingUnitId, EMessageType messageType,
            AdditionalMessageInfo additionalMessageInfo);

    void resendNew(Integer reportingUnitId, String firstReportingPointId, EMessageType messageType,
            AdditionalMessageInfo additionalMessageInfo);

    /**
     * dossierId is the voyage file's id, and the result is that file's consignments in the given
     * language.
     */
    List<Consignment> getCargoList(Integer dossierId, ELanguage language);

    /**
     * Throws NotFoundException when no file can be archived under this id.
     */
    void archiveFile(Integer fileId) throws NotFoundException;

    /**
     * Throws NotFoundException when no file can be deleted under this id.
     */
    void deleteFile(Integer fileId) throws NotFoundException;

    List<MessageInfo> getCommunicationHistory(Integer reportingUnitId, EMessageType messageType)
            throws NotFoundException;
}
