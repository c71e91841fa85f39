/*
 * Backs the dashboard's REST calls for confirming, rejecting, reporting, resending, archiving and
 * deleting message files. It also serves reads of send info, summaries, cargo and communication
 * history. Every call goes to either the dashboard controller or the summary controller. API enums
 * for message type and notification type are first converted to entity enums by the mappers.
 * Writes answer an empty 200, and reads return the controller's result as the body.
 */
package nl.raldarel.bics2.applic.spa.rest;

import java.time.ZonedDateTime;
import java.util.List;

import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.DashboardApiService;
import nl.raldarel.bics2.api.NotFoundException;
import nl.raldarel.bics2.api.model.AdditionalMessageInfo;
import nl.raldarel.bics2.api.model.Consignment;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.EMessageNotificationType;
import nl.raldarel.bics2.api.model.EMessageType;
import nl.raldarel.bics2.api.model.ESummaryViewType;
import nl.raldarel.bics2.api.model.FileSummary;
import nl.raldarel.bics2.api.model.MessageInfo;
import nl.raldarel.bics2.api.model.SendInfo;
import nl.raldarel.bics2.api.model.SummaryResponse;
import nl.raldarel.bics2.applic.spa.file.convert.MessageNotificationTypeMapper;
import nl.raldarel.bics2.applic.spa.file.convert.MessageTypeMapper;
import nl.raldarel.bics2.applic.spa.file.summary.ISummaryController;

/**
 * Rest API endpoint for business operations in the dashboard.
 */
public final class SpaRestDashboardService extends DashboardApiService {

    /**
     * Handles all per-file operations; summaries alone go through the separate summary controller.
     */
    private final IDashboardController dashboardController;
    private final ISummaryController summaryController;

    public SpaRestDashboardService(IDashboardController dashboardController, ISummaryController summaryController) {
        this.dashboardController = dashboardController;
        this.summaryController = summaryController;
    }

    @Override
    public Response getSendInfo(Integer reportingUnitId, EMessageType messageType, ELanguage language, Context context) {
        // The API message type is mapped to the entity enum because the controller works with
        // entity types; reporting unit and language are passed through unchanged.
        SendInfo response = dashboardController.getSendInfo(reportingUnitId, MessageTypeMapper.toEntity(messageType), language);
        return Response.ok(response)
                       .build();
    }

    @Override
    public Response getSummaries(ESummaryViewType viewType, ELanguage language, Context context) {
        // Seconds since the epoch, taken before the summaries are fetched. A fetch that starts at
        // second 1000 and ends at 1002 is therefore stamped 1000, so the stamp never postdates the
        // data.
        long timestamp = ZonedDateTime.now().toEpochSecond();
        List<FileSummary> summaries = summaryController.getSummaries(viewType, language);
        SummaryResponse summaryResponse = new SummaryResponse()
                .timestamp(timestamp)
                .summaries(summaries);
        return Response.ok(summaryResponse)
                       .build();
    }

    @Override
    public Response manuallyConfirm(Integer reportingUnitId, EMessageType messageType, Context context) {
        // Marks the unit's message of this type as confirmed by hand through the controller's
        // force call; the reject endpoint below mirrors it with forceReject.
        dashboardController.forceConfirm(reportingUnitId, MessageTypeMapper.toEntity(messageType));
        return Response.ok().build();
    }

    @Override
    public Response manuallyReject(Integer reportingUnitId, EMessageType messageType, Context context) {
        dashboardController.forceReject(reportingUnitId, MessageTypeMapper.toEntity(messageType));
        return Response.ok().build();
    }

    @Override
    public Response report(Integer reportingUnitId, EMessageType messageType, EMessageNotificationType messageNotificationType, AdditionalMessageInfo additionalMessageInfo, Context context) {
        // Shares reportMessage with reportNew. Here no first reporting point is given (null), and
        // the notification type comes from the request, mapped to its entity enum.
        dashboardController.reportMessage(reportingUnitId, null, MessageTypeMapper.toEntity(messageType), additionalMessageInfo, MessageNotificationTypeMapper.toEntity(messageNotificationType));
        return Response.ok().build();
    }

    @Override
    public Response reportEndAndArchive(Integer reportingUnitId, EMessageType messageType, AdditionalMessageInfo additionalMessageInfo, Context context) {
        dashboardController.reportEndAndArchiveFile(reportingUnitId, MessageTypeMapper.toEntity(messageType), additionalMessageInfo);
        return Response.ok().build();
    }

    @Override
    public Response reportNew(Integer reportingUnitId, String firstReportingPointId, EMessageType messageType, AdditionalMessageInfo additionalMessageInfo, Context context) {
        // Same controller call as report, but with a first reporting point and the notification
        // type fixed to NEW. The enum is written with its full name because the API model imports
        // an enum with the same simple name.
        dashboardController.reportMessage(reportingUnitId, firstReportingPointId, MessageTypeMapper.toEntity(messageType), additionalMessageInfo, nl.raldarel.bics2.applic.entity.message.EMessageNotificationType.NEW);
        return Response.ok().build();
    }

    @Override
    public Response resend(Integer reportingUnitId, String firstReportingPointId, EMessageType messageType, AdditionalMessageInfo additionalMessageInfo, Context context) {
        // Resending uses its own controller method rather than reportMessage, though it takes the
        // same arguments as reportNew.
        dashboardController.resendNew(reportingUnitId, firstReportingPointId, MessageTypeMapper.toEntity(messageType), additionalMessageInfo);
        return Response.ok().build();
    }

    @Override
    public Response getCargo(Integer dossierId, ELanguage language, Context context) {
        // Keyed by dossier id rather than by reporting unit and message type, unlike most other
        // calls here.
        List<Consignment> cargoList = dashboardController.getCargoList(dossierId, language);
        return Response.ok(cargoList).build();
    }

    @Override
    public Response archive(Integer id, Context context) throws NotFoundException {
        // Archive and delete work on a single file id instead of a reporting unit and message
        // type.
        dashboardController.archiveFile(id);
        return Response.ok().build();
    }

    @Override
    public Response delete(Integer id, Context context) throws NotFoundException {
        dashboardController.deleteFile(id);
        return Response.ok().build();
    }

    @Override
    public Response getCommunicationHistory(Integer reportingUnitId, EMessageType messageType, Context context) throws NotFoundException {
        // History is looked up per reporting unit and mapped message type, and the list is
        // returned as the body.
        List<MessageInfo> result = dashboardController.getCommunicationHistory(reportingUnitId, MessageTypeMapper.toEntity(messageType));
        return Response.ok(result)
                       .build();
    }
}
