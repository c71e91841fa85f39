/*
 * JPA entity for table message_summary that tracks one message through creation, sending and the
 * response. The constructor sets the starting state: status WAITING_FOR_REFERENCE_UPDATE,
 * createdOn as now, an empty external identification, and the reporting unit's key and operational
 * status. Later steps fill the message ids, timestamps and error details through setters.
 * messageId and responseMessageId carry unique constraints, and lookups are indexed on status and
 * on reportingUnitId with messageType.
 */
package nl.raldarel.bics2.applic.entity.message;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import nl.raldarel.bics2.common.entity.BaseEntity;
import nl.raldarel.bics2.common.entity.DBErrorMessage;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.raldarel.bics2.common.type.IErrorMessage;

import org.joda.time.DateTime;

@Entity
@Table(
       name = "message_summary",
       indexes = {
                  @Index(name = "idx_message_summary_status", columnList = "status"),
                  @Index(name = "idx_message_summary_reportingunit", columnList = "reportingUnitId, messageType") },
       uniqueConstraints = {
                            @UniqueConstraint(columnNames = "messageId"),
                            @UniqueConstraint(columnNames = "responseMessageId") })

public final class MessageSummary extends BaseEntity {

    // Only the reporting unit's primary key is stored, not a mapped relation, so loading the unit
    // needs a separate query.
    @Column(nullable = false)
    private int reportingUnitId;

    // Column length 15, so the database can refuse longer ids on write.
    @Column(length = 15)
    private String messageId;

    @Column(length = 15)
    private String responseMessageId;

    // Stored as the constant's name, so renaming an EMessageType constant leaves existing rows
    // unreadable.
    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private EMessageType messageType;

    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private EMessageStatus status;

    @Column
    private String errorCode;

    // The error message's fields are stored as columns of this same table, not in a separate one.
    @Embedded
    private DBErrorMessage internalErrorMessage;

    // Mapped as a large object, so error text is not bound by a normal column length.
    @Lob
    @Column
    private String errorText;

    @Column
    private DateTime createdOn;

    @Column
    private DateTime sentOn;

    @Column
    private DateTime responseReceivedOn;

    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private EAMMessageSource messageSource;

    @Column
    private String externalIdentification;

    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private EMessageNotificationType notificationType;

    @Column(length = 70)
    private String providerName;

    @Enumerated(EnumType.STRING)
    @Column
    private EOperationalStatus operationalStatus;

    // A non-null primitive column, so it is always stored as true or false.
    @Column(nullable = false)
    private boolean archiveIfReportedEnd;

    // Empty constructor required by Hibernate.
    private MessageSummary() {
    }

    // reportingUnit must not be null because it is dereferenced here; editType is stored as the
    // notification type, and messageId, sentOn and the error fields start unset.
    public MessageSummary(final ReportingUnitEntity reportingUnit, final EMessageType messageType,
            final EMessageNotificationType editType, final EAMMessageSource messageSource, final String providerName,
            boolean archiveIfReportedEnd) {
        this.notificationType = editType;
        this.reportingUnitId = reportingUnit.getPrimaryKey();
        this.messageType = messageType;
        this.createdOn = DateTime.now();
        this.status = EMessageStatus.WAITING_FOR_REFERENCE_UPDATE;
        this.messageSource = messageSource;
        // Starts as an empty string rather than null.
        this.externalIdentification = "";
        this.providerName = providerName;
        // Copied only when the unit has an operational status; otherwise the nullable column stays
        // null.
        if (reportingUnit.getOperationalStatus() != null) {
            this.operationalStatus = reportingUnit.getOperationalStatus().getValue();
        }
        this.archiveIfReportedEnd = archiveIfReportedEnd;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public DateTime getCreatedOn() {
        return this.createdOn;
    }

    public EAMMessageSource getMessageSource() {
        return messageSource;
    }

    public EMessageType getMessageType() {
        return this.messageType;
    }

    public EMessageStatus getStatus() {
        return this.status;
    }

    // Any status can be set: no transition order is checked here.
    public void setStatus(final EMessageStatus status) {
        this.status = status;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(final String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorText() {
        return this.errorText;
    }

    public void setErrorText(final String errorText) {
        this.errorText = errorText;
    }

    public DateTime getSentOn() {
        return this.sentOn;
    }

    public void setSentOn(final DateTime sentOn) {
        this.sentOn = sentOn;
    }

    public String getResponseMessageId() {
        return this.responseMessageId;
    }

    public void setResponseMessageId(final String responseMessageId) {

        this.responseMessageId = responseMessageId;
    }

    public DateTime getResponseReceivedOn() {
        return this.responseReceivedOn;
    }

    public void setResponseReceivedOn(final DateTime responseReceivedOn) {
        this.responseReceivedOn = responseReceivedOn;
    }

    public String getExternalIdentification() {
        return externalIdentification;
    }

    public void setExternalIdentification(String externalIdentification) {
        this.externalIdentification = externalIdentification;
    }

    public int getReportingUnitId() {
        return reportingUnitId;
    }

    public EMessageNotificationType getNotificationType() {
        return this.notificationType;
    }

    public void setMessageId(final String messageId) {

        this.messageId = messageId;
    }

    public IErrorMessage getInternalErrorMessage() {
        // Null when no internal error was ever set; otherwise the message is unwrapped from its
        // embedded form.
        return internalErrorMessage == null ? null : internalErrorMessage.getErrorMessage();
    }

    public void setInternalErrorMessage(final IErrorMessage errorMessage) {
        // Each call wraps the message in a new DBErrorMessage, replacing any earlier one.
        this.internalErrorMessage = new DBErrorMessage(errorMessage);
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public EOperationalStatus getOperationalStatus() {
        return operationalStatus;
    }

    public void setOperationalStatus(EOperationalStatus operationalStatus) {
        this.operationalStatus = operationalStatus;
    }

    public boolean getArchiveIfReportedEnd() {
        return this.archiveIfReportedEnd;
    }
}
