package nl.raldarel.bics2.applic.persistence.facade;

import com.google.common.base.Preconditions;

import java.util.Collection;

import nl.raldarel.bics2.applic.entity.message.EMessageStatus;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.persistence.dao.MessageSummaryDao;
import nl.raldarel.bics2.applic.persistence.helper.ReportingUnitHelper;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.comm.ECLError;
import nl.raldarel.bics2.common.access.comm.EriResponse;
import nl.raldarel.bics2.common.access.comm.IEriNotificationHandler;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.technolution.core.Log;
import nl.technolution.hibernate.IDataTx;

import org.joda.time.DateTime;
import org.slf4j.Logger;

/**
 * Implementation of {@link IEriNotificationHandler}. Responsible for handling the actual communication between
 * ERI module and application.
 * 
 */
public final class FileMessageNotificationHandler implements IEriNotificationHandler {

    private static final Logger LOG = Log.getLogger();
    private final MessageSummaryDao messageSummaryDao;
    private final ReportingUnitHandler reportingUnitHandler;

    /**
     * Creates new instance.
     * 
     * @param dataTx
     *            Tx for storing.
     */
    public FileMessageNotificationHandler(IDataTx dataTx) {
        // Both DAOs share one transaction, so summary and reporting unit changes are stored
        // together.
        this.messageSummaryDao = new MessageSummaryDao(dataTx);
        this.reportingUnitHandler = new ReportingUnitHandler(dataTx);
    }

    @Override
    public void messageSent(String messageId, boolean responseExpected) {
        LOG.debug("Received message send notification. MessageId: {} responseExpected: {}", messageId, responseExpected);

        MessageSummary msgSummary = messageSummaryDao.findByMessageId(messageId);
        // An unknown ID here throws NullPointerException, while unknown IDs in responseReceived
        // and messageFailed are only logged.
        Preconditions.checkNotNull(msgSummary, "Message summary not found for messageId: " + messageId);

        // Verify that the message is in unreported state, in which it can receive confirmation of being sent.
        // 'Status' may be different, for example when response has already been received (which would be weird, but not
        // impossible)
        if (msgSummary.getStatus() != EMessageStatus.UNREPORTED) {
            LOG.info("Ignoring 'message sent' event for reporting unit {}: summary status = {}",
                    msgSummary.getReportingUnitId(), msgSummary.getStatus());
            return;
        }

        // Store time of sending. Update status if no response is expected.
        DateTime now = DateTime.now();
        msgSummary.setSentOn(now);
        // When a response is expected, the summary waits as REPORTED for responseReceived.
        // Otherwise sending counts as acceptance and goes through handleResponse at once.
        if (responseExpected) {
            msgSummary.setStatus(EMessageStatus.REPORTED);
            ReportingUnitEntity reportingUnit = getReportingUnit(msgSummary);
            if (reportingUnit != null) {
                reportingUnit.setLastModified(now);
            }
        } else {
            msgSummary.setStatus(EMessageStatus.CONFIRMED);
            handleResponse(msgSummary, true);
        }
    }

    /**
     * Returns null and logs a warning when the unit cannot be found. Callers then skip the unit
     * update.
     */
    private ReportingUnitEntity getReportingUnit(MessageSummary msgSummary) {
        int reportUnitId = msgSummary.getReportingUnitId();
        EMessageType messageType = msgSummary.getMessageType();

        ReportingUnitEntity reportingUnit = reportingUnitHandler.getReportingUnit(reportUnitId, messageType);
        if (reportingUnit == null) {
            LOG.warn("Cannot find reporting unit for response message. reporting unit: {} message type: {}", reportUnitId,
                    messageType);
        }
        return reportingUnit;
    }

    @Override
    public boolean responseReceived(EriResponse response) {
        boolean isAccepted = response.isAccepted();

        LOG.debug("Received response message. MessageId: {} accepted: {}", response.getMessageId(), isAccepted);

        // The summary is keyed by the ID of the message that was sent, not by the response's own
        // ID.
        MessageSummary msgSummary = messageSummaryDao.findByMessageId(response.getPreviousMessageId());
        if (msgSummary == null) {
            LOG.warn("Received a response for an unknown message with ID {}", response.getPreviousMessageId());
            return false;
        }

        // Verify that the message is waiting for a response, in which case it has status REPORTED
        // 'status' may be different, for example when response has already been received (which would be weird, but not
        // impossible)
        if (msgSummary.getStatus() != EMessageStatus.REPORTED) {
            LOG.info("Ignoring 'response received' event for reporting unit {}: summary status = {}",
                    msgSummary.getReportingUnitId(), msgSummary.getStatus());
            // Returns true for a known but ignored message. Only an unknown message returns false.
            return true;
        }

        // Store response details
        msgSummary.setStatus(isAccepted ? EMessageStatus.CONFIRMED : EMessageStatus.REJECTED);
        msgSummary.setResponseMessageId(response.getMessageId());
        msgSummary.setErrorCode(response.getErrorCode());
        msgSummary.setErrorText(response.getErrorText());
        msgSummary.setResponseReceivedOn(DateTime.now());

        handleResponse(msgSummary, isAccepted);

        return true;
    }

    /**
     * Handles administration of the response.
     * 
     * @param msgSummary
     *            The message summary containing the response
     * @param isAccepted
     *            true if its a positive response
     */
    private void handleResponse(MessageSummary msgSummary, boolean isAccepted) {
        ReportingUnitEntity reportingUnit = getReportingUnit(msgSummary);
        if (reportingUnit == null) {
            return;
        }

        // The previous status is fetched before the unit's status is overwritten below.
        EOperationalStatus previousStatus = ReportingUnitHelper.getPreviousStatus(reportingUnitHandler, reportingUnit);
        EOperationalStatus newState = ReportingUnitHelper.getOperationalStatusForResponse(reportingUnit.getOperationalStatus()
                .getValue(), previousStatus, isAccepted);

        reportingUnit.setOperationalStatus(newState);
        // The summary records the same operational status as the unit.
        msgSummary.setOperationalStatus(newState);

        // The file is closed only when the summary asks for it and the response moved the unit to
        // ACTIVE_REPORTED_END.
        if (msgSummary.getArchiveIfReportedEnd() && newState == EOperationalStatus.ACTIVE_REPORTED_END) {
            closeFile(reportingUnit.getDossierId());
        }
    }

    /**
     * Closes the current file.
     * 
     * @param dossierId
     *            The dossier id of the file to close.
     */
    private void closeFile(int dossierId) {
        Collection<ReportingUnitEntity> reportingUnits = reportingUnitHandler.getReportingUnitsByDossierId(dossierId);
        try {
            // A ValidationException is logged and not rethrown, so the response is still recorded
            // when archiving fails.
            ReportingUnitActions.archiveReportingUnits(() -> reportingUnits);
        } catch (ValidationException e) {
            LOG.warn("Could not close reporting units with dossier ID: {}", dossierId, e);
        }
    }

    /*
     * Update the status of the specified message to 'failed' and store the error and reason.
     */
    @Override
    public void messageFailed(String messageId, ECLError error, String errorMessage) {
        MessageSummary msgSummary = messageSummaryDao.findByMessageId(messageId);
        if (msgSummary == null) {
            LOG.warn("Received a failure for an unknown message with ID {}", messageId);
            return;
        }

        // Verify that the message is still 'unreported'. Otherwise it was already sent
        if (msgSummary.getStatus() != EMessageStatus.UNREPORTED) {
            LOG.info("Ignoring 'message failed' event for reporting unit {}: summary status = {}",
                    msgSummary.getReportingUnitId(), msgSummary.getStatus());
            return;
        }

        // Update status of message and handle response
        msgSummary.setStatus(EMessageStatus.FAILED);
        msgSummary.setInternalErrorMessage(error);
        msgSummary.setErrorText(errorMessage);

        // A failed send takes the same path as a rejected response.
        handleResponse(msgSummary, false);
    }
}
