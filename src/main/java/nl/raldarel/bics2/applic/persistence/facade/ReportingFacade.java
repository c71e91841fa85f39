/*
 * Serves both the dashboard and the SOAP interface over one set of handlers on the same data
 * transaction. Each sending path looks up the reporting unit, may set its first reporting point,
 * checks that the notification type is allowed in the unit's operational status, and then
 * createMessage validates the provider, records the summary and moves the unit to the
 * notification's status. Manual confirm or reject answers the unit's last summary and may archive
 * every unit of its file. validateMessage returns the first problem as a ValidationError instead
 * of throwing, and getMessageSummary accepts either the returned reference or the sent message id.
 */
package nl.raldarel.bics2.applic.persistence.facade;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import nl.raldarel.bics2.api.model.AdditionalMessageInfo;
import nl.raldarel.bics2.applic.common.IDomainEntityResolver;
import nl.raldarel.bics2.applic.entity.message.EAMMessageSource;
import nl.raldarel.bics2.applic.entity.message.EMessageNotificationType;
import nl.raldarel.bics2.applic.entity.message.EMessageStatus;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.persistence.access.IAMFileMessageFacade;
import nl.raldarel.bics2.applic.persistence.access.ValidationError;
import nl.raldarel.bics2.applic.persistence.dao.MessageSummaryDao;
import nl.raldarel.bics2.applic.persistence.helper.ReportingUnitHelper;
import nl.raldarel.bics2.applic.soapservice.AMAdditionalMessageInfo;
import nl.raldarel.bics2.applic.spa.file.convert.ErrorMessageMapper;
import nl.raldarel.bics2.applic.validation.FileValidationHandler;
import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.raldarel.bics2.common.entity.refdata.ReportingPoint;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.technolution.hibernate.IDataTx;

import org.joda.time.DateTime;

/**
 * Reporting actions of the dashboard and the SOAP service: a reported message becomes a waiting message summary
 * that the scheduler sends, and moves its reporting unit to the reporting state. The returned reference of a
 * message is the primary key of its summary.
 */
public final class ReportingFacade implements ISpaReportingFacade, IAMFileMessageFacade {

    /**
     * Statuses in which a summary still awaits its answer; only a last summary in one of them can
     * be answered manually.
     */
    private static final Set<EMessageStatus> AWAITING_ANSWER = EnumSet.of(EMessageStatus.WAITING_FOR_REFERENCE_UPDATE,
        EMessageStatus.UNREPORTED, EMessageStatus.REPORTED);

    private final ReportingUnitHandler reportingUnitHandler;
    private final MessageSummaryDao messageSummaryDao;
    private final CompoundEntityHandler compoundEntityHandler;
    private final FileValidationHandler fileValidationHandler;
    private final IDomainEntityResolver domainEntityResolver;

    /**
     * The config query service is only passed on to the compound and validation handlers.
     */
    public ReportingFacade(IDataTx dataTx, IDomainEntityResolver domainEntityResolver,
            IConfigQueryService configQueryService) {
        this.reportingUnitHandler = new ReportingUnitHandler(dataTx);
        this.messageSummaryDao = new MessageSummaryDao(dataTx);
        this.compoundEntityHandler = new CompoundEntityHandler(dataTx, domainEntityResolver, configQueryService);
        this.fileValidationHandler = new FileValidationHandler(domainEntityResolver, configQueryService);
        this.domainEntityResolver = domainEntityResolver;
    }

    @Override
    public void manuallyConfirm(int reportingUnitId, EMessageType messageType) throws ValidationException {
        answerManually(reportingUnitId, messageType, true);
    }

    @Override
    public void manuallyReject(int reportingUnitId, EMessageType messageType) throws ValidationException {
        answerManually(reportingUnitId, messageType, false);
    }

    // The unit's last message, while it awaits its answer, is answered as if the answer had arrived; one that
    // still waits for the scheduler is then no longer sent.
    private void answerManually(int reportingUnitId, EMessageType messageType, boolean accepted)
            throws ValidationException {
        ReportingUnitEntity reportingUnit = getReportingUnit(reportingUnitId, messageType);
        MessageSummary summary = messageSummaryDao.findLastSummary(reportingUnitId, messageType);
        // Example: when the last summary is CONFIRMED, or the unit has none,
        // NO_MESSAGE_AWAITING_ANSWER is thrown and nothing changes.
        if (summary == null || !AWAITING_ANSWER.contains(summary.getStatus())) {
            throw new ValidationException(EAMError.NO_MESSAGE_AWAITING_ANSWER, reportingUnitId);
        }
        // The new status comes from the unit's current status, the status its last confirmed
        // message reached and whether the answer is accepted.
        EOperationalStatus previousStatus = ReportingUnitHelper.getPreviousStatus(reportingUnitHandler, reportingUnit);
        EOperationalStatus status = ReportingUnitHelper.getOperationalStatusForResponse(
            reportingUnit.getOperationalStatus().getValue(), previousStatus, accepted);
        // Summary and unit get the same status, so the summary records the status the unit reached
        // with it.
        summary.setStatus(accepted ? EMessageStatus.CONFIRMED_MANUALLY : EMessageStatus.REJECTED_MANUALLY);
        summary.setResponseReceivedOn(DateTime.now());
        summary.setOperationalStatus(status);
        reportingUnit.setOperationalStatus(status);
        // Only a summary created with archiveIfReportedEnd that brings the unit to
        // ACTIVE_REPORTED_END archives its file; the supplier reads all units of the file, and
        // archiveReportingUnits throws and archives none while one is still reporting.
        if (summary.getArchiveIfReportedEnd() && status == EOperationalStatus.ACTIVE_REPORTED_END) {
            ReportingUnitActions.archiveReportingUnits(
                () -> reportingUnitHandler.getReportingUnitsByDossierId(reportingUnit.getDossierId()));
        }
    }

    @Override
    public void updateReportingUnit(int reportingUnitId, String firstReportingPointId, EMessageType messageType)
            throws ValidationException {
        setFirstReportingPoint(getReportingUnit(reportingUnitId, messageType), firstReportingPointId);
    }

    private void setFirstReportingPoint(ReportingUnitEntity reportingUnit, String firstReportingPointId)
            throws ValidationException {
        // A null id keeps the current point; an id that resolves to no reporting point throws
        // UNKNOWN_DOMAIN_KEY.
        if (firstReportingPointId != null) {
            ReportingPoint reportingPoint =
                domainEntityResolver.findReferenceEntityByDomainKey(ReportingPoint.class, firstReportingPointId);
            if (reportingPoint == null) {
                throw new ValidationException(EAMError.UNKNOWN_DOMAIN_KEY, "Reporting point", firstReportingPointId);
            }
            reportingUnit.setFirstReportingPoint(reportingPoint);
        }
    }

    // Only a reported unit is reported again as new, to another first reporting point.
    @Override
    public String resendNew(int reportingUnitId, String firstReportingPointId, EMessageType messageType,
            AdditionalMessageInfo additionalMessageInfo) throws ValidationException {
        ReportingUnitEntity reportingUnit = getReportingUnit(reportingUnitId, messageType);
        EOperationalStatus status = reportingUnit.getOperationalStatus().getValue();
        // This status test takes the place of checkAllowed: only ACTIVE_REPORTED may be resent as
        // NEW, whatever NEW.isAllowed says.
        if (status != EOperationalStatus.ACTIVE_REPORTED) {
            throw new ValidationException(EAMError.MESSAGE_NOT_ALLOWED, EMessageNotificationType.NEW, status);
        }
        setFirstReportingPoint(reportingUnit, firstReportingPointId);
        // Sent from SPA without reference id and never archived afterwards.
        return createMessage(reportingUnit, EMessageNotificationType.NEW, EAMMessageSource.SPA, null,
            additionalMessageInfo, false);
    }

    @Override
    public ReportingUnitEntity getReportingUnit(int reportingUnitId, EMessageType messageType)
            throws ValidationException {
        ReportingUnitEntity reportingUnit = reportingUnitHandler.getReportingUnit(reportingUnitId, messageType);
        // The handler's null for an unknown key becomes REPORTING_UNIT_NOT_FOUND, so callers
        // always get a unit or an exception.
        if (reportingUnit == null) {
            throw new ValidationException(EAMError.REPORTING_UNIT_NOT_FOUND, reportingUnitId);
        }
        return reportingUnit;
    }

    @Override
    public String report(int reportingUnitId, String firstReportingPointId, EMessageType messageType,
            AdditionalMessageInfo additionalMessageInfo, EMessageNotificationType notificationType,
            boolean archiveIfReportedEnd) throws ValidationException {
        ReportingUnitEntity reportingUnit = getReportingUnit(reportingUnitId, messageType);
        // The point is set before checkAllowed, so a refused notification still leaves the new
        // point on the unit.
        setFirstReportingPoint(reportingUnit, firstReportingPointId);
        checkAllowed(reportingUnit, notificationType);
        return createMessage(reportingUnit, notificationType, EAMMessageSource.SPA, null, additionalMessageInfo,
            archiveIfReportedEnd);
    }

    @Override
    public List<MessageSummary> getCommunicationHistory(int reportingUnitId, EMessageType messageType) {
        return reportingUnitHandler.getMessages(reportingUnitId, messageType);
    }

    // Without a notification type the unit reports NEW until it is reported, then MODIFICATION.
    @Override
    public String sendMessages(int fileId, EMessageType messageType, EAMMessageSource messageSource, String file,
            EMessageNotificationType notificationType, AMAdditionalMessageInfo additionalMessageInfo)
            throws ValidationException {
        // The file's first unit of the message type.
        ReportingUnitEntity reportingUnit = reportingUnitHandler.findReportingUnit(fileId, messageType);
        if (additionalMessageInfo != null) {
            setFirstReportingPoint(reportingUnit, additionalMessageInfo.getFirstReportingPointId());
        }
        EMessageNotificationType type = notificationType;
        if (type == null) {
            // Example: a unit already reported is not allowed NEW, so MODIFICATION is chosen and
            // checkAllowed below still checks it.
            type = EMessageNotificationType.NEW.isAllowed(messageType, reportingUnit.getOperationalStatus().getValue())
                ? EMessageNotificationType.NEW
                : EMessageNotificationType.MODIFICATION;
        }
        checkAllowed(reportingUnit, type);
        // The file string becomes the summary's reference id; SOAP info never sets cc addresses.
        return createMessage(reportingUnit, type, messageSource, file, null, false);
    }

    private static void checkAllowed(ReportingUnitEntity reportingUnit, EMessageNotificationType notificationType)
            throws ValidationException {
        EOperationalStatus status = reportingUnit.getOperationalStatus().getValue();
        // Checked against the unit's own message type, not one passed in.
        if (!notificationType.isAllowed(reportingUnit.getMessageType(), status)) {
            throw new ValidationException(EAMError.MESSAGE_NOT_ALLOWED, notificationType, status);
        }
    }

    private String createMessage(ReportingUnitEntity reportingUnit, EMessageNotificationType notificationType,
            EAMMessageSource source, String referenceId, AdditionalMessageInfo additionalMessageInfo,
            boolean archiveIfReportedEnd) throws ValidationException {
        // The provider is validated before anything is changed, so a failure there leaves the unit
        // and the summaries untouched.
        String providerName = fileValidationHandler.getValidatedProvider(reportingUnit).getName();
        if (additionalMessageInfo != null && additionalMessageInfo.getEmailAddresses() != null) {
            // The cc addresses are replaced by a copy only when a list is given; otherwise the
            // stored ones stay.
            reportingUnit.setCcEmailAddresses(new ArrayList<>(additionalMessageInfo.getEmailAddresses()));
        }
        MessageSummary summary = messageSummaryDao.createNewMessageSummary(reportingUnit, notificationType, source,
            referenceId, providerName, archiveIfReportedEnd);
        // The unit moves to the notification's status only after its summary exists.
        reportingUnit.setOperationalStatus(notificationType.getOperationalStatus());
        return Integer.toString(summary.getPrimaryKey());
    }

    @Override
    public ValidationError validateMessage(int fileId, EMessageType messageType) {
        // The file is read with its reference data refreshed, as the scheduler would check it.
        CPBicsFile file = compoundEntityHandler.findBicsFile(fileId);
        try {
            ReportingUnitEntity reportingUnit = file.getReportingUnits().stream()
                .filter(unit -> unit.getMessageType() == messageType).findFirst()
                .orElseThrow(() -> new ValidationException(EAMError.REPORTING_UNIT_NOT_FOUND, messageType));
            fileValidationHandler.getValidatedProvider(reportingUnit);
            // ERINOT checks the whole cargo voyage; any other type only needs at least one person
            // on the extension with the unit's key.
            if (messageType == EMessageType.ERINOT) {
                fileValidationHandler.validate(file.getCPCargoVoyage(), false);
            } else if (file.getPersonExtension(reportingUnit.getPrimaryKey()).getPersons().isEmpty()) {
                throw new ValidationException(EAMError.PERSON_EXTENSION_NO_PERSONS);
            }
            return null;
        } catch (ValidationException e) {
            // The error is mapped to its SPA counterpart and that enum's ordinal becomes the
            // number, so the number follows the enum's declaration order.
            return new ValidationError(e.getMessage(), ErrorMessageMapper.toSpa(e.getError()).ordinal());
        }
    }

    // By the reference that sendMessages returned, or by the id of the message that went out.
    @Override
    public MessageSummary getMessageSummary(String messageId) {
        MessageSummary summary = messageSummaryDao.findByMessageId(messageId);
        // The primary key lookup runs only when no summary has this message id and the text is all
        // digits, for example "1234" returned by sendMessages.
        if (summary == null && messageId.chars().allMatch(Character::isDigit)) {
            summary = messageSummaryDao.findByPrimaryKey(Integer.parseInt(messageId));
        }
        return summary;
    }
}
