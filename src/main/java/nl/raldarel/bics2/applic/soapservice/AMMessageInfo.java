/*
 * Holds one row of a reporting unit's message history for the SOAP service. It has setters only,
 * so the caller fills it field by field. A field that is never set keeps the Java default: null
 * for the objects and 0 for the reporting unit id.
 */
package nl.raldarel.bics2.applic.soapservice;

import java.time.OffsetDateTime;

/**
 * One message of a reporting unit's communication history.
 */
public final class AMMessageInfo {

    private String messageId;
    private int reportingUnitId;
    private String notificationType;
    /**
     * Only the message status is typed, as the SOAP enum; the notification type and the
     * operational status travel as plain strings.
     */
    private EAMMessageStatus status;
    private String operationalStatus;
    private String providerName;
    /**
     * Both times keep their offset, and each stays null until its setter is called.
     */
    private OffsetDateTime sendDate;
    private OffsetDateTime responseDate;
    /**
     * The external and internal errors are separate fields, so one message can carry both.
     */
    private String externalErrorCode;
    private String externalErrorMessage;
    private String internalErrorMessage;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setReportingUnitId(int reportingUnitId) {
        this.reportingUnitId = reportingUnitId;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setStatus(EAMMessageStatus status) {
        this.status = status;
    }

    public void setOperationalStatus(String operationalStatus) {
        this.operationalStatus = operationalStatus;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setSendDate(OffsetDateTime sendDate) {
        this.sendDate = sendDate;
    }

    public void setResponseDate(OffsetDateTime responseDate) {
        this.responseDate = responseDate;
    }

    public void setExternalErrorCode(String externalErrorCode) {
        this.externalErrorCode = externalErrorCode;
    }

    public void setExternalErrorMessage(String externalErrorMessage) {
        this.externalErrorMessage = externalErrorMessage;
    }

    public void setInternalErrorMessage(String internalErrorMessage) {
        this.internalErrorMessage = internalErrorMessage;
    }
}
