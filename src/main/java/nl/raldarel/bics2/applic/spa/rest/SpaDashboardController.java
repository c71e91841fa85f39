/*
 * Serves the dashboard by passing each call to the reporting facade, to the file data facade or,
 * for cargo, to the file controller, and turning their results into API models. Checked
 * ValidationExceptions are rethrown as SpaValidationException, either through refusable or through
 * a catch block that does the same. The archive and delete operations turn an
 * IllegalArgumentException into a 404 NotFoundException. Internal notification types become API
 * constants through valueOf on the same name, which throws if the two enums' names differ.
 */
package nl.raldarel.bics2.applic.spa.rest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import nl.raldarel.bics2.api.NotFoundException;
import nl.raldarel.bics2.api.model.AdditionalMessageInfo;
import nl.raldarel.bics2.api.model.Consignment;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.IdObject;
import nl.raldarel.bics2.api.model.MessageInfo;
import nl.raldarel.bics2.api.model.SendInfo;
import nl.raldarel.bics2.applic.entity.message.EMessageNotificationType;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.persistence.access.IAMFileDataFacade;
import nl.raldarel.bics2.applic.persistence.facade.ISpaReportingFacade;
import nl.raldarel.bics2.applic.spa.SpaValidationException;
import nl.raldarel.bics2.applic.spa.file.convert.ErrorMessageMapper;
import nl.raldarel.bics2.applic.spa.file.convert.LanguageMapper;
import nl.raldarel.bics2.applic.spa.util.SpaParser;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.raldarel.bics2.common.entity.refdata.ReportingPoint;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;

/**
 * Implementation of {@link IDashboardController}. A refused action answers with its validation error.
 */
public final class SpaDashboardController implements IDashboardController {

    private final ISpaReportingFacade reportingFacade;
    private final IAMFileDataFacade fileDataFacade;
    private final ISpaFileController fileController;

    public SpaDashboardController(ISpaReportingFacade reportingFacade, IAMFileDataFacade fileDataFacade,
            ISpaFileController fileController) {
        this.reportingFacade = reportingFacade;
        this.fileDataFacade = fileDataFacade;
        this.fileController = fileController;
    }

    /**
     * Like a Supplier, but allowed to throw ValidationException, so facade calls that declare it
     * fit into a lambda.
     */
    private interface IAction<T> {
        T run() throws ValidationException;
    }

    /**
     * Keeps the message and error code of the validation error; any other exception passes through
     * unchanged.
     */
    private static <T> T refusable(IAction<T> action) {
        try {
            return action.run();
        } catch (ValidationException e) {
            throw new SpaValidationException(e.getMessage(), e.getError());
        }
    }

    // The unit's first reporting point and copy addresses, and the follow-up messages its state allows.
    @Override
    public SendInfo getSendInfo(Integer reportingUnitId, EMessageType messageType, ELanguage language) {
        ReportingUnitEntity reportingUnit = refusable(() -> reportingFacade.getReportingUnit(reportingUnitId, messageType));
        // Together with the message type, the unit's current operational status decides which
        // notification types are offered.
        EOperationalStatus status = reportingUnit.getOperationalStatus().getValue();
        // The cc addresses are copied into a new list for the response. Each internal notification
        // type whose isAllowed accepts this message type and status is sent as the API constant of
        // the same name.
        SendInfo sendInfo = new SendInfo().emailAddresses(new ArrayList<>(reportingUnit.getCcEmailAddresses()))
            .allowedNotificationTypes(Arrays.stream(EMessageNotificationType.values())
                .filter(type -> type.isAllowed(messageType, status))
                .map(type -> nl.raldarel.bics2.api.model.EMessageNotificationType.valueOf(type.name()))
                .collect(Collectors.toList()));
        ReportingPoint reportingPoint = reportingUnit.getFirstReportingPoint();
        // Without a first reporting point, the send info carries no reporting point item. The
        // label is the point's name in the requested language, and its erased flag is passed on to
        // the client.
        if (reportingPoint != null) {
            sendInfo.addReportingPointsItem(new IdObject().id(reportingPoint.getDomainKey())
                .label(reportingPoint.getName(LanguageMapper.toEntity(language))).erased(reportingPoint.isErased()));
        }
        return sendInfo;
    }

    @Override
    public void forceConfirm(Integer reportingUnitId, EMessageType messageType) {
        // The facade call returns nothing, so the lambda returns null to fit IAction.
        refusable(() -> {
            reportingFacade.manuallyConfirm(reportingUnitId, messageType);
            return null;
        });
    }

    @Override
    public void forceReject(Integer reportingUnitId, EMessageType messageType) {
        refusable(() -> {
            reportingFacade.manuallyReject(reportingUnitId, messageType);
            return null;
        });
    }

    @Override
    public void reportMessage(Integer reportingUnitId, String firstReportingPointId, EMessageType messageType,
            AdditionalMessageInfo additionalMessageInfo, EMessageNotificationType notificationType) {
        // The facade's result is not used; refusable serves here only to convert validation
        // errors. The last argument is false, where reportEndAndArchiveFile passes true.
        refusable(() -> reportingFacade.report(reportingUnitId, firstReportingPointId, messageType,
            additionalMessageInfo, notificationType, false));
    }

    // The file is archived when the end of its voyage is confirmed.
    @Override
    public void reportEndAndArchiveFile(Integer reportingUnitId, EMessageType messageType,
            AdditionalMessageInfo additionalMessageInfo) {
        // Makes the same report call as reportMessage, but with no first reporting point,
        // END_OF_VOYAGE as the notification type and the last flag true.
        refusable(() -> reportingFacade.report(reportingUnitId, null, messageType, additionalMessageInfo,
            EMessageNotificationType.END_OF_VOYAGE, true));
    }

    @Override
    public void resendNew(Integer reportingUnitId, String firstReportingPointId, EMessageType messageType,
            AdditionalMessageInfo additionalMessageInfo) {
        refusable(() -> reportingFacade.resendNew(reportingUnitId, firstReportingPointId, messageType,
            additionalMessageInfo));
    }

    @Override
    public List<Consignment> getCargoList(Integer dossierId, ELanguage language) {
        // The dossier id is used as the voyage file id, and the cargo is that file's consignment
        // list mapped in the given language.
        return fileController.getVoyageFileById(dossierId, language).getConsignments();
    }

    @Override
    public void archiveFile(Integer fileId) throws NotFoundException {
        // An IllegalArgumentException from the facade becomes a 404 NotFoundException carrying its
        // message. A ValidationException becomes a SpaValidationException, as in refusable.
        try {
            fileDataFacade.archiveFile(fileId);
        } catch (IllegalArgumentException e) {
            throw new NotFoundException(404, e.getMessage());
        } catch (ValidationException e) {
            throw new SpaValidationException(e.getMessage(), e.getError());
        }
    }

    @Override
    public void deleteFile(Integer fileId) throws NotFoundException {
        // Handles exceptions the same way as archiveFile.
        try {
            fileDataFacade.deleteFile(fileId);
        } catch (IllegalArgumentException e) {
            throw new NotFoundException(404, e.getMessage());
        } catch (ValidationException e) {
            throw new SpaValidationException(e.getMessage(), e.getError());
        }
    }

    @Override
    public List<MessageInfo> getCommunicationHistory(Integer reportingUnitId, EMessageType messageType) {
        // Each message summary of the unit becomes one MessageInfo, in the order the facade
        // returns them.
        return reportingFacade.getCommunicationHistory(reportingUnitId, messageType).stream()
            .map(SpaDashboardController::toMessageInfo).collect(Collectors.toList());
    }

    /**
     * The status is sent as its enum name and the two dates as SpaParser date-time strings. The
     * internal error message is mapped only when present, while the external error code and text
     * are copied as they are.
     */
    private static MessageInfo toMessageInfo(MessageSummary summary) {
        return new MessageInfo().messageId(summary.getMessageId())
            .notificationType(nl.raldarel.bics2.api.model.EMessageNotificationType.valueOf(
                summary.getNotificationType().name()))
            .status(summary.getStatus().name())
            .sendDate(SpaParser.toDateTimeString(summary.getSentOn()))
            .responseDate(SpaParser.toDateTimeString(summary.getResponseReceivedOn()))
            .providerName(summary.getProviderName())
            .internalErrorMessage(summary.getInternalErrorMessage() == null ? null
                : ErrorMessageMapper.toSpa(summary.getInternalErrorMessage()))
            .externalErrorCode(summary.getErrorCode())
            .externalErrorMessage(summary.getErrorText());
    }
}
