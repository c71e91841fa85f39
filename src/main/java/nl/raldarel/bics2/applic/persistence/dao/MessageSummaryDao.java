package nl.raldarel.bics2.applic.persistence.dao;

import java.util.Arrays;
import java.util.List;

import nl.raldarel.bics2.applic.entity.message.EAMMessageSource;
import nl.raldarel.bics2.applic.entity.message.EMessageNotificationType;
import nl.raldarel.bics2.applic.entity.message.EMessageStatus;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;

/**
 * Dao class that retrieves the {@link MessageSummary}s from the database.
 */
public final class MessageSummaryDao extends AbstractDao<MessageSummary> {

    /**
     * Create a new dao for a source of {@link MessageSummary}s.
     *
     * @param dataTx
     *            The data transaction.
     */
    public MessageSummaryDao(final IDataTx dataTx) {
        super(dataTx, MessageSummary.class);
    }

    /**
     * Find the last send message summary for the given reporting unit.
     *
     * @param reportingUnitId
     *            The reporting unit identifier.
     *
     * @param messageType
     *            The message type.
     * @return The last message that has been sent or nothing if no message was previously sent for the reporting unit.
     */
    @NamedQuery(query = "from MessageSummary m "//
        + "where m.reportingUnitId = :reportingUnitId "//
        + "and m.messageType = :messageType "//
        + "and m.status not in (:unreportedStates) "//
        + "order by m.createdOn DESC")
    public MessageSummary findLastSentSummary(final int reportingUnitId, final EMessageType messageType) {

        final Query<MessageSummary> query = getNamedQuery(MessageSummary.class);
        query.setParameter("reportingUnitId", reportingUnitId);
        query.setParameter("messageType", messageType);
        // All events that imply the dossier was not reported or start / update
        // could not be sent
        query.setParameterList("unreportedStates",
            Arrays.asList(EMessageStatus.WAITING_FOR_REFERENCE_UPDATE, EMessageStatus.UNREPORTED));
        // Together with the descending createdOn order, this limits the result to the newest row,
        // so uniqueResult sees at most one.
        query.setMaxResults(1);
        return uniqueResult(query);
    }

    /**
     * Find the last message summary for the given reporting unit.
     *
     * @param reportingUnitId
     *            The reporting unit identifier.
     *
     * @param messageType
     *            The message type.
     * @return The last message summary or nothing if there is none for the reporting unit.
     */
    @NamedQuery(query = "from MessageSummary m "//
        + "where m.reportingUnitId = :reportingUnitId "//
        + "and m.messageType = :messageType "//
        + "order by m.createdOn DESC")
    public MessageSummary findLastSummary(final int reportingUnitId, final EMessageType messageType) {

        final Query<MessageSummary> query = getNamedQuery(MessageSummary.class);
        query.setParameter("reportingUnitId", reportingUnitId);
        query.setParameter("messageType", messageType);
        // No status filter is applied here, so unreported summaries count as the last one too.
        query.setMaxResults(1);
        return uniqueResult(query);
    }

    /**
     * Find all message summaries for the given reporting unit and message type.
     *
     * @param reportingUnitId
     *            The reporting unit identifier.
     *
     * @param messageType
     *            The message type.
     * @return The message summaries of the reporting unit.
     */
    @NamedQuery(query = "from MessageSummary m "//
        + "where m.reportingUnitId = :reportingUnitId "//
        + "and m.messageType = :messageType")
    public List<MessageSummary> findSummaries(final int reportingUnitId, final EMessageType messageType) {

        final Query<MessageSummary> query = getNamedQuery(MessageSummary.class);
        query.setParameter("reportingUnitId", reportingUnitId);
        query.setParameter("messageType", messageType);
        // No ordering is applied, so callers must not rely on the list order.
        return list(query);
    }

    /**
     * Find the first message by its status.
     *
     * @param messageStatus
     *            the status
     * @return The waiting message or none if there is none.
     */
    @NamedQuery(query = "from MessageSummary m where m.status = :status order by m.createdOn asc")
    public MessageSummary findFirstByMessageStatus(final EMessageStatus messageStatus) {

        // Ascending createdOn with one result gives the oldest summary in this status, so waiting
        // messages are picked first in, first out.
        final Query<MessageSummary> query = getNamedQuery(MessageSummary.class);
        query.setParameter("status", messageStatus);
        query.setMaxResults(1);
        return uniqueResult(query);
    }

    /**
     * Find a message by its message id.
     *
     * @param messageId
     *            the id of the message
     * @return The message or none if there this message does not exist
     */
    @NamedQuery(query = "from MessageSummary m where m.messageId = :messageId")
    public MessageSummary findByMessageId(final String messageId) {

        final Query<MessageSummary> query = getNamedQuery(MessageSummary.class);
        query.setParameter("messageId", messageId);
        return uniqueResult(query);
    }

    /**
     * Delete all messages for the given reporting unit and message type.
     *
     * @param reportingUnitId
     *            The reporting unit identifier.
     *
     * @param messageType
     *            The message type.
     */
    public void deleteSummaries(final int reportingUnitId, final EMessageType messageType) {

        // This is an inline bulk HQL delete rather than a named query. It bypasses the session and
        // removes every summary of this message type for the unit, sent or not. Summaries of other
        // message types are kept.
        final String hqlDelete = //
            "delete from MessageSummary " + //
                "where reportingUnitId = :reportingUnitId " + //
                "and messageType = :messageType";
        final Query<?> query = dataTx.getHibernateSession().createQuery(hqlDelete);
        query.setParameter("reportingUnitId", reportingUnitId);
        query.setParameter("messageType", messageType);
        query.executeUpdate();
    }

    /**
     * Create a new message summary.
     *
     * @param reportingUnit
     *            the {@link ReportingUnitEntity} for which the new message summary should be created
     * @param notificationType
     *            The notification type for this message.
     * @param source
     *            The used interface source
     * @param referenceId
     *            The reference used to link back to the source system
     * @param providerName
     *            The name of the provider
     * @param archiveIfReportedEnd
     *            archiveIfReportedEnd parameter from the FileSelection
     * @return a newly created {@link MessageSummary} for the given {@link ReportingUnitEntity}
     */
    public MessageSummary createNewMessageSummary(final ReportingUnitEntity reportingUnit, final EMessageNotificationType notificationType, final EAMMessageSource source, final String referenceId, final String providerName, final boolean archiveIfReportedEnd) {
        // The message type comes from the reporting unit, not from a parameter.
        final MessageSummary msgSummary = new MessageSummary(reportingUnit, reportingUnit.getMessageType(), notificationType, source, providerName,
            archiveIfReportedEnd);
        msgSummary.setExternalIdentification(referenceId);
        // The summary is saved before it is returned.
        this.save(msgSummary);
        return msgSummary;
    }
}
