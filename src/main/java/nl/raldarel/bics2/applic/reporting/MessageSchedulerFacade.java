/*
 * Takes the first message summary that waits for a reference update, refreshes the reference data
 * of its file, validates the unit and sends it, then records the outcome. The outcome goes on both
 * the summary and the unit. A returned id marks the summary UNREPORTED and sets the unit's status.
 * A null id marks it FAILED. A ValidationException also marks it FAILED, logs an event and derives
 * a failure status for the unit. All data access shares the one transaction given to the
 * constructor.
 */
package nl.raldarel.bics2.applic.reporting;

import com.google.common.base.Preconditions;

import nl.raldarel.bics2.applic.common.IDomainEntityResolver;
import nl.raldarel.bics2.applic.entity.message.EMessageNotificationType;
import nl.raldarel.bics2.applic.entity.message.EMessageStatus;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.persistence.access.IEventLogFacade;
import nl.raldarel.bics2.applic.persistence.access.IMessageSchedulerFacade;
import nl.raldarel.bics2.applic.persistence.dao.MessageSummaryDao;
import nl.raldarel.bics2.applic.persistence.facade.CompoundEntityHandler;
import nl.raldarel.bics2.applic.persistence.facade.ReportingUnitHandler;
import nl.raldarel.bics2.applic.persistence.helper.ReportingUnitHelper;
import nl.raldarel.bics2.applic.reporting.refresh.BicsFileRefresher;
import nl.raldarel.bics2.applic.reporting.refresh.IBicsFileRefresher;
import nl.raldarel.bics2.applic.validation.FileValidationHandler;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.comm.IEriReportingHandler;
import nl.raldarel.bics2.common.access.comm.IEriReportingHandlerSupplier;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.access.reference.ReferenceDataRefresher;
import nl.raldarel.bics2.common.entity.EventLog;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.entity.refdata.Provider;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.raldarel.bics2.common.type.VersionInfo;
import nl.technolution.core.Log;
import nl.technolution.hibernate.IDataTx;

import org.slf4j.Logger;

/**
 * Can be called by a task to validate and send a pending message, including refreshing the reference data for the file.
 */
public final class MessageSchedulerFacade implements IMessageSchedulerFacade {

    private static final Logger LOG = Log.getLogger();

    private final IEriReportingHandler eriReportingHandler;

    private final MessageSummaryDao messageSummaryDao;

    private final ReportingUnitHandler reportingUnitHandler;

    private final FileValidationHandler fileValidationHandler;

    private final CompoundEntityHandler compoundEntityHandler;

    private final IBicsFileRefresher referenceDataRefresher;

    private final IEventLogFacade eventLogFacade;

    private final VersionInfo versionInfo;

    public MessageSchedulerFacade(IDataTx dataTx, IEriReportingHandlerSupplier eriReportingHandlerSupplier,
        IDomainEntityResolver domainEntityResolver, IConfigQueryService configQueryService, IEventLogFacade eventLogFacade,
        VersionInfo versionInfo) {
        // The ERI handler is fetched once, for this transaction, and is reused for every send.
        eriReportingHandler = eriReportingHandlerSupplier.get(dataTx);
        this.eventLogFacade = eventLogFacade;
        this.versionInfo = versionInfo;

        referenceDataRefresher = new BicsFileRefresher(domainEntityResolver);
        fileValidationHandler = new FileValidationHandler(domainEntityResolver, configQueryService);
        reportingUnitHandler = new ReportingUnitHandler(dataTx);
        messageSummaryDao = new MessageSummaryDao(dataTx);
        compoundEntityHandler = new CompoundEntityHandler(dataTx, domainEntityResolver, configQueryService);
    }

    @Override
    public boolean pendingMessagesAvailable() {
        // Only looks. The summary stays waiting until schedulePendingMessage handles it.
        return messageSummaryDao.findFirstByMessageStatus(EMessageStatus.WAITING_FOR_REFERENCE_UPDATE) != null;
    }

    @Override
    public boolean schedulePendingMessage() {
        // One summary per call. The caller must call again to handle further ones.
        MessageSummary messageSummary = messageSummaryDao.findFirstByMessageStatus(EMessageStatus.WAITING_FOR_REFERENCE_UPDATE);
        if (messageSummary == null) {
            return false;
        }

        scheduleMessage(messageSummary);
        return true;
    }

    private void scheduleMessage(MessageSummary summary) {
        EMessageType msgType = summary.getMessageType();
        int reportingUnitId = summary.getReportingUnitId();
        EMessageNotificationType notificationType = summary.getNotificationType();

        // If the unit is missing, checkNotNull throws NullPointerException. This happens outside
        // the try, so the exception leaves the method and the summary status stays unchanged.
        ReportingUnitEntity reportingUnit = Preconditions.checkNotNull(reportingUnitHandler.getReportingUnit(reportingUnitId, msgType),
            "reporting unit not found. Type: " + msgType + " id: " + reportingUnitId);

        try {
            // The reference data is refreshed and checked before the sender validates, so
            // validation sees the refreshed data.
            CPBicsFile cpFile = checkAndUpdateReferenceData(reportingUnit);
            String msgId = validateAndSend(cpFile, reportingUnit, msgType, notificationType);
            // A null id means nothing was sent. In that case the summary fails, so it is not picked up
            // again, and the unit keeps its operational status.
            if (msgId != null) {
                summary.setMessageId(msgId);
                reportingUnit.setOperationalStatus(notificationType.getOperationalStatus());
                // Once a message has gone out, the unit no longer needs an update.
                reportingUnit.setNeedsUpdate(false);
                summary.setStatus(EMessageStatus.UNREPORTED);
            } else {
                summary.setStatus(EMessageStatus.FAILED);
            }
        } catch (ValidationException e) {
            // Only ValidationException is handled here. Other exceptions, such as
            // IllegalArgumentException from an unhandled type or an oversized reference block,
            // propagate without changing any status.
            LOG.info("Validation exception received when sending messages: " + e.getMessage(), e);
            addEventLog(e, reportingUnit);

            MessageSummary previousMessageSummary = reportingUnitHandler.getPreviousMessage(reportingUnit);
            // A unit with no earlier message is treated as if its previous status were
            // ACTIVE_UNREPORTED.
            EOperationalStatus previousStatus = (previousMessageSummary == null)
                ? EOperationalStatus.ACTIVE_UNREPORTED
                : previousMessageSummary.getOperationalStatus();
            // The helper picks the status from the unit's current status value and the previous
            // message's status.
            EOperationalStatus failedStatus =
                ReportingUnitHelper.getOperationalStatusForSendFailure(reportingUnit.getOperationalStatus().getValue(), previousStatus);
            reportingUnit.setOperationalStatus(failedStatus);

            summary.setStatus(EMessageStatus.FAILED);
            // Keeps the error code on the summary as well as in the event log.
            summary.setInternalErrorMessage(e.getError());
        }
    }

    private CPBicsFile checkAndUpdateReferenceData(ReportingUnitEntity reportingUnit) throws ValidationException {
        // Loads the unit's file again as a compound entity by its dossier id, so that the
        // refresher works on the full structure.
        BicsFile bicsFile = ReportingUnitHelper.getBicsFile(reportingUnit);

        CPBicsFile cpFile = compoundEntityHandler.findBicsFile(bicsFile.getDossierId());
        ReferenceDataRefresher.IRefreshResult refreshResult = referenceDataRefresher.refresh(cpFile);
        // If validate throws a ValidationException, scheduleMessage's catch handles it as a failed
        // send before any sender is built.
        refreshResult.validate();
        return cpFile;
    }

    private String validateAndSend(CPBicsFile cpFile, ReportingUnitEntity reportingUnit, EMessageType msgType,
        EMessageNotificationType notificationType) throws ValidationException {
        // getSender checks the provider first, so a provider failure stops the process before the
        // unit itself is validated.
        IReportingUnitSender sender = getSender(cpFile, reportingUnit, msgType);
        // Validation runs for every notification type, even those that end up sending nothing.
        sender.validateForSend();

        switch (notificationType) {
            case NEW:
                // Set only for a new message and only when the file has no reference yet, so later
                // messages keep the same reference.
                updateCommonAccessReference(cpFile);
                return sender.sendNew();
            case MODIFICATION:
                // A modification and a cancellation both refer to the id of the unit's previous
                // message.
                return sender.sendModification(reportingUnitHandler.getPreviousMessageId(sender.getReportingUnit()));
            case CANCELLATION:
                return sender.sendCancelation(reportingUnitHandler.getPreviousMessageId(sender.getReportingUnit()));
            case INTERRUPTION:
            case END_OF_VOYAGE:
            case RESTART:
                if (msgType == EMessageType.ERINOT) {
                    // The cast holds because getSender returns an ErinotSender for ERINOT. The
                    // notification type is mapped to an ERI function type.
                    return ((ErinotSender) sender).sendErinot(reportingUnitHandler.getPreviousMessageId(sender.getReportingUnit()),
                        notificationType.toMessageFunctionType());
                } else {
                    // Nothing is sent for this notification type for other message types
                    return null;
                }
            // Any notification type not listed above throws, and scheduleMessage does not catch
            // it.
            default:
                throw new IllegalArgumentException("Unhandled notification type: " + notificationType);
        }
    }

    private IReportingUnitSender getSender(CPBicsFile cpFile, ReportingUnitEntity repUnit, EMessageType messageType)
        throws ValidationException {
        Provider provider = fileValidationHandler.getValidatedProvider(repUnit);

        switch (messageType) {
            case ERINOT:
                // The voyage is looked up in the refreshed file by the unit's primary key, and the
                // handler is chosen by provider.
                return new ErinotSender(cpFile.getCargoVoyage(repUnit.getPrimaryKey()), eriReportingHandler.getErinotReportingHandler(provider),
                    fileValidationHandler);
            case PAXLST:
                return new PaxlstSender(cpFile.getPersonExtension(repUnit.getPrimaryKey()), eriReportingHandler.getPaxlstReportingHandler(provider));
            default:
                throw new IllegalArgumentException("No sender found for message type: " + messageType);
        }
    }

    private void addEventLog(ValidationException e, ReportingUnitEntity reportingUnit) {
        // The text repeats the error code so that it appears in the log message itself.
        EventLog eventLog = new EventLog("Cannot send message: " + e.getMessage() + " error code: " + e.getError());
        eventLog.setInternalErrorMessage(e.getError());
        eventLog.setFile(ReportingUnitHelper.getBicsFile(reportingUnit));
        eventLogFacade.addEventLog(eventLog);
    }

    private void updateCommonAccessReference(CPBicsFile cpFile) {
        BicsFile entity = cpFile.entity();
        // Generated once. The file's primary key is the number, so only its last three digits
        // appear in the reference.
        if (entity.getCommonAccessReference() == null) {
            Hull hull = cpFile.getCPCargoVoyage().namingVessel().getHull();
            CommonAccessReferenceGenerator generator =
                new CommonAccessReferenceGenerator(versionInfo, hull, entity.getCreatedOn(), entity.getPrimaryKey());
            entity.setCommonAccessReference(generator.getCommonAccessReference());
        }
    }
}
