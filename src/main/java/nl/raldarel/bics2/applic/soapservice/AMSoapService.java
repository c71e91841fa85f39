/*
 * Exposes the application manager SOAP endpoint, through which a client creates, updates,
 * retrieves, deletes and archives voyage files, checks and sends their reporting messages, reads
 * message status and history, and reads version data and notifications. Most operations first call
 * checkNoMandatoryUpdate, which refuses them while a non-dismissable application update is
 * pending. External enums and selections are mapped to internal types, and the work goes to the
 * injected facades. Failures are logged and mostly rethrown as AMServiceException with the cause's
 * message, while BICS XML import errors come back as a failure result string. The one mutable
 * field, installerPath, is written by startSoftwareDownload and read by getInstallerPath.
 */
package nl.raldarel.bics2.applic.soapservice;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.Resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.jws.WebService;
import javax.xml.bind.JAXBException;

import nl.raldarel.bics2.api.model.AdditionalMessageInfo;
import nl.raldarel.bics2.api.model.EErrorMessage;
import nl.raldarel.bics2.applic.entity.message.EAMMessageSource;
import nl.raldarel.bics2.applic.entity.message.EMessageNotificationType;
import nl.raldarel.bics2.applic.entity.message.EMessageStatus;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXml;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlException;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlFile;
import nl.raldarel.bics2.applic.io.bicsxml.file.EBXErrorCode;
import nl.raldarel.bics2.applic.io.bicsxml.file.EBicsXmlFormat;
import nl.raldarel.bics2.applic.io.bicsxml.transform.BXFileExporterFactory;
import nl.raldarel.bics2.applic.io.bicsxml.transform.IBXFileExporter;
import nl.raldarel.bics2.applic.persistence.access.IAMFileDataFacade;
import nl.raldarel.bics2.applic.persistence.access.IAMFileMessageFacade;
import nl.raldarel.bics2.applic.persistence.access.IFileQueryFacade;
import nl.raldarel.bics2.applic.persistence.access.ValidationError;
import nl.raldarel.bics2.applic.persistence.facade.ISpaReportingFacade;
import nl.raldarel.bics2.applic.spa.file.convert.ErrorMessageMapper;
import nl.raldarel.bics2.applic.translation.TranslationReader;
import nl.raldarel.bics2.applic.translation.Translations;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.comm.AuthNotification;
import nl.raldarel.bics2.common.access.comm.ILocalAuthKeyConfigFacade;
import nl.raldarel.bics2.common.access.config.INotificationService;
import nl.raldarel.bics2.common.access.revision.ApplicUpdateVersion;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.config.Notification;
import nl.raldarel.bics2.common.entity.file.EFileSelection;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.hermesauth.LocalAuthKeyConfig;
import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.raldarel.bics2.common.type.IErrorMessage;
import nl.raldarel.bics2.common.util.type.DateFormatConverter;
import nl.raldarel.bics2.common.web.AdditionalPath;
import nl.technolution.core.Log;

import org.slf4j.Logger;

/**
 * See {@link IAMSoapService}.
 */
@WebService(
        serviceName = "ApplicationManagerService",
        portName = "ApplicationManagerPort",
        targetNamespace = "urn://bics2/application-manager/v1",
        endpointInterface = "nl.raldarel.bics2.applic.soapservice.IAMSoapService")
@AdditionalPath("/v1")
public class AMSoapService implements IAMSoapService {

    /**
     * Ids of the two notifications this service builds itself rather than loading from the
     * notification service; getNotifications stamps them on the auth and update notifications, and
     * dismissNotification checks for them before passing any other id on.
     */
    static final int AUTH_NOTIFICATION_ID = -1;
    static final int UPDATE_NOTIFICATION_ID = -2;

    /**
     * Action phrases placed into the refusal text of checkNoMandatoryUpdate, so DELETE_FILE yields
     * "Can not delete file. Mandatory BICS update required!".
     */
    static final String DISMISS_NOTIFICATION = "dismiss notification";
    static final String GET_FILE_MESSAGE_STATUS = "get file message status";
    static final String DISPATCH_FILE_MESSAGES = "dispatch file messages";
    static final String VALIDATE_FILE_MESSAGES = "validate file messages";
    static final String COMMUNICATION_HISTORY = "retrieve communication history";
    static final String DELETE_FILE = "delete file";
    static final String ARCHIVE_FILE = "archive file";
    static final String RETRIEVE_FILE = "retrieve file";
    static final String UPDATE_FILE = "update file";
    static final String CREATE_FILE = "create file";
    private static final Logger LOG = Log.getLogger();
    /** Define "none" or "nil" uploaded file. */
    private static final String NO_FILE = null;
    /** Format of the String that represents a Date */
    private static final String DATETIME_FORMAT = "dd-MM-yyyy";
    /**
     * Fills the manualRegistrationBefore placeholder of the auth notification text with a
     * two-digit day, two-digit month and four-digit year, separated by dashes.
     */
    private static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern(DATETIME_FORMAT);

    /**
     * Collaborators set once by the injecting constructor; all stay null when the no-arg
     * constructor is used.
     */
    private final IFileQueryFacade fileQueryFacade;
    private final IAMFileDataFacade fileDataFacade;
    private final BXFileExporterFactory bxFileExporterFactory;
    private final IAMFileMessageFacade messageFacade;
    private final AMUpdateService updateService;
    private final INotificationService notificationService;
    private final ILocalAuthKeyConfigFacade authConfigFacade;
    private final TranslationReader translationReader;
    private final ISpaReportingFacade reportingFacade;
    /**
     * Not final and not injected: null until startSoftwareDownload yields an installer file, and
     * reset to null at the start of every download attempt.
     */
    private String installerPath;

    /**
     * Leaves every collaborator null; of the public operations only getInstallerPath then runs
     * without touching one of them.
     */
    public AMSoapService() {
        this.fileQueryFacade = null;
        this.fileDataFacade = null;
        this.bxFileExporterFactory = null;
        this.messageFacade = null;
        this.updateService = null;
        this.notificationService = null;
        this.authConfigFacade = null;
        this.translationReader = null;
        this.reportingFacade = null;
    }

    /**
     * The translation reader is built here rather than injected, so every instance reads
     * translations through its own reader.
     */
    @Inject
    public AMSoapService(IFileQueryFacade fileQueryFacade, IAMFileDataFacade fileDataFacade,
            IAMFileMessageFacade messageFacade, AMUpdateService updateService, INotificationService notificationService,
            ILocalAuthKeyConfigFacade authConfigFacade, BXFileExporterFactory bxFileExporterFactory,
            ISpaReportingFacade reportingFacade) {
        this.fileQueryFacade = fileQueryFacade;
        this.fileDataFacade = fileDataFacade;
        this.messageFacade = messageFacade;
        this.bxFileExporterFactory = bxFileExporterFactory;
        this.updateService = updateService;
        this.notificationService = notificationService;
        this.authConfigFacade = authConfigFacade;
        this.reportingFacade = reportingFacade;
        this.translationReader = new TranslationReader();
    }

    /**
     * Runs the mandatory-update check before any input is looked at, so a blocked client gets that
     * refusal even for malformed input. Precondition failures throw NullPointerException or
     * IllegalArgumentException, which the RuntimeException catch turns into AMServiceException; a
     * null data format, for example, becomes "failed to create file: missing data format".
     * Validation and BICS XML errors raised while importing do not reach this catch, because
     * createFileFromXml returns them as a failure result string.
     */
    @Override
    public String createFile(EAMFileSetup fileSetup, EAMFileFormat dataFormat, String fileData, String fileName,
            String ccEmailAddresses, EAMFileSelection[] selections) throws AMServiceException {
        checkNoMandatoryUpdate(CREATE_FILE);

        try {

            EFileSelection[] fileSelections = EAMFileSelectionMapper.fromExternalArray(selections);

            Preconditions.checkNotNull(dataFormat, "missing data format");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(fileData), "missing file data");

            // Splits on semicolons: "one;two" gives two entries, "one;" gives just "one" because
            // split drops trailing empty strings, and a null or empty value gives an empty array
            // rather than an array holding one empty string.
            String[] ccAddresses =
                    Strings.isNullOrEmpty(ccEmailAddresses) ? new String[0] : ccEmailAddresses.split(";");

            // BICSXML is the only format handled; any other constant ends in the
            // IllegalStateException below and is wrapped like the other runtime failures.
            switch (dataFormat) {
                case BICSXML:
                    // The selections are checked only on the BICSXML path, after they were already
                    // mapped to internal values above.
                    checkXmlFileSelections(selections);
                    return createFileFromXml(fileData, fileSelections, ccAddresses);
                default:
                    throw new IllegalStateException("unsupported data format " + dataFormat);
            }
        } catch (JAXBException | RuntimeException ex) {
            LOG.warn("Failed to create " + dataFormat + " file", ex);
            throw new AMServiceException("failed to create file: " + ex.getMessage());
        }
    }

    /**
     * An XML import must name at least one selection, and each must be PERSONS, CARGO or ALL.
     */
    private static void checkXmlFileSelections(EAMFileSelection[] selections) {
        checkSelections(selections, EAMFileSelection.PERSONS, EAMFileSelection.CARGO, EAMFileSelection.ALL);
    }

    /**
     * Works like createFile, but the data format and data are checked before the selections are
     * mapped, and the target file must exist and must not be DELETED before any XML is parsed.
     */
    @Override
    public String updateFile(int fileId, EAMFileFormat dataFormat, String fileData, String ccEmailAddresses,
            EAMFileSelection[] selections) throws AMServiceException {
        checkNoMandatoryUpdate(UPDATE_FILE);

        try {

            Preconditions.checkNotNull(dataFormat, "missing data format");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(fileData), "missing file data");
            EFileSelection[] fileSelections = EAMFileSelectionMapper.fromExternalArray(selections);
            String[] ccAddresses =
                    Strings.isNullOrEmpty(ccEmailAddresses) ? new String[0] : ccEmailAddresses.split(";");

            // An unknown id or a deleted file fails a precondition here, so the caller gets
            // "failed to update file: Unknown file ID ..." or the deleted-file message instead of
            // an import result.
            CPBicsFile existingFile = fileQueryFacade.findFile(fileId);
            Preconditions.checkNotNull(existingFile, "Unknown file ID '" + fileId + "'");
            EOperationalStatus os = existingFile.getOperationalStatus();
            Preconditions.checkArgument(os != EOperationalStatus.DELETED,
                    "File with id '" + fileId + "' has been deleted.");

            switch (dataFormat) {
                case BICSXML:
                    checkXmlFileSelections(selections);
                    return updateFileFromXml(fileId, fileData, fileSelections, ccAddresses);
                default:
                    throw new IllegalStateException("unsupported data format " + dataFormat);
            }
        } catch (JAXBException | RuntimeException ex) {
            // @formatter:off
            LOG.warn("Failed to update file '" + fileId + "' from " + dataFormat, ex);
            // @formatter:on
            throw new AMServiceException("failed to update file: " + ex.getMessage());
        }
    }

    /**
     * Parses the import XML, has the facade create the file, and returns an OK result built with
     * the dossier id the facade assigned. A ValidationException from the facade becomes a failure
     * result with error code REPORTING, and a BicsXmlException keeps its own error code; a
     * JAXBException propagates to createFile, which wraps it.
     */
    private String createFileFromXml(String fileData, EFileSelection[] fileSelections, String[] ccMailAddresses)
            throws JAXBException {
        String logWarn = "Failed to create file from " + EAMFileFormat.BICSXML;
        // Declared outside the try so that both catch blocks can pass the parsed file and its
        // format into the failure result.
        BicsXmlFile<?> bxTrip = null;
        try {
            bxTrip = BicsXml.readImportFile(new StringReader(fileData));
            int dossierNr = fileDataFacade.createFile(bxTrip, fileSelections, ccMailAddresses).getDossierId();
            LOG.info("Created file {}", dossierNr);
            return BicsXml.createXmlOKResult(dossierNr, bxTrip);
        } catch (ValidationException ex) {
            LOG.warn(logWarn, ex);
            return BicsXml.createXmlFailResult(EBXErrorCode.REPORTING, ex.getMessage(), bxTrip.getFormat(), bxTrip);
        } catch (BicsXmlException e) {
            LOG.warn(logWarn, e);
            return BicsXml.createXmlFailResult(e.getErrorCode(), e.getMessage(), bxTrip.getFormat(), bxTrip);
        }
    }

    /**
     * Same flow as createFileFromXml, but the facade's update returns nothing, so the OK result
     * carries the fileId the caller supplied.
     */
    private String updateFileFromXml(int fileId, String fileData, EFileSelection[] selections, String[] ccAddresses)
            throws JAXBException {
        String logWarn = "Failed to update file '" + fileId + "' from " + EAMFileFormat.BICSXML;
        BicsXmlFile<?> bxTrip = null;
        try {
            bxTrip = BicsXml.readImportFile(new StringReader(fileData));
            fileDataFacade.updateFile(fileId, bxTrip, selections, ccAddresses);
            return BicsXml.createXmlOKResult(fileId, bxTrip);
        } catch (ValidationException ex) {
            LOG.warn(logWarn, ex);
            return BicsXml.createXmlFailResult(EBXErrorCode.REPORTING, ex.getMessage(), bxTrip.getFormat(), bxTrip);
        } catch (BicsXmlException e) {
            LOG.warn(logWarn, e);
            return BicsXml.createXmlFailResult(e.getErrorCode(), e.getMessage(), bxTrip.getFormat(), bxTrip);
        }
    }

    /**
     * Looks the file up, refuses unknown or deleted files, checks the selections, then exports the
     * file through a V20 exporter and serialises it into a string. A BicsXmlException produced
     * along the way is returned as a failure result string; any other exception, checked or not,
     * including precondition failures, becomes AMServiceException. The file lookup runs before the
     * data format is checked, so an unknown id is reported even when the format is also missing.
     */
    @Override
    public String retrieveFile(int fileId, EAMFileFormat amDataFormat, EAMFileSelection... selections)
            throws AMServiceException {
        checkNoMandatoryUpdate(RETRIEVE_FILE);
        EBicsXmlFormat xmlFormat = null;
        BicsXmlFile<?> bxTrip = null;
        try {
            CPBicsFile cpFile = fileQueryFacade.findFile(fileId);
            Preconditions.checkNotNull(cpFile, "unknown file ID '" + fileId + "'");
            Preconditions.checkNotNull(amDataFormat, "missing data format");
            EOperationalStatus os = cpFile.getOperationalStatus();
            Preconditions.checkArgument(os != EOperationalStatus.DELETED,
                    "File with id '" + fileId + "' has been deleted.");

            EFileSelection[] fileSelections = EAMFileSelectionMapper.fromExternalArray(selections);
            StringWriter writer = new StringWriter();
            switch (amDataFormat) {
                case BICSXML:
                    checkSelections(selections, EAMFileSelection.CARGO, EAMFileSelection.ALL, EAMFileSelection.PERSONS);
                    // The export format is always V20, whatever format the file was first imported
                    // in.
                    IBXFileExporter<?> exporter = bxFileExporterFactory.createBXFileExporter(EBicsXmlFormat.V20);
                    bxTrip = exporter.createXmlFile(cpFile, fileSelections);
                    BicsXml.writeImportFile(writer, bxTrip);
                    break;
                default:
                    throw new IllegalStateException("unsupported data format '" + amDataFormat + "'");
            }
            return writer.toString();
        } catch (BicsXmlException ex) {
            logRetrieveFileFailed(fileId, amDataFormat, ex);
            return BicsXml.createXmlFailResult(ex.getErrorCode(), ex.getMessage(), xmlFormat, bxTrip);
        } catch (Exception ex) {
            logRetrieveFileFailed(fileId, amDataFormat, ex);
            throw new AMServiceException("failed to retrieve file: " + ex.getMessage());
        }
    }

    /**
     * Shared by both catch blocks of retrieveFile so their log text stays the same.
     */
    private static void logRetrieveFileFailed(int fileId, EAMFileFormat amDataFormat, Exception ex) {
        LOG.warn("Failed to retrieve " + amDataFormat + " file " + fileId, ex);
    }

    /**
     * Only ValidationException and IllegalArgumentException from the facade are turned into
     * AMServiceException; any other runtime exception leaves this method as it is.
     */
    @Override
    public void deleteFile(int fileId) throws AMServiceException {
        checkNoMandatoryUpdate(DELETE_FILE);
        try {
            fileDataFacade.deleteFile(fileId);
            LOG.info("Deleted file {}", fileId);
        } catch (ValidationException | IllegalArgumentException e) {
            LOG.warn("Failed to delete file " + fileId, e);
            throw new AMServiceException("failed to delete file: " + e.getMessage());
        }
    }

    /**
     * Same exception handling as deleteFile: only ValidationException and IllegalArgumentException
     * are wrapped.
     */
    @Override
    public void archiveFile(int fileId) throws AMServiceException {
        checkNoMandatoryUpdate(ARCHIVE_FILE);
        try {
            fileDataFacade.archiveFile(fileId);
            LOG.info("Archived file {}", fileId);
        } catch (ValidationException | IllegalArgumentException e) {
            LOG.warn("Failed to archive file " + fileId, e);
            throw new AMServiceException("failed to archive file: " + e.getMessage());
        }
    }

    /**
     * Converts the message type, requires the file to exist and runs the reporting checks without
     * a function code, then asks the message facade for a validation result. Any exception,
     * including an AMServiceException from the checks, is logged and rewrapped with the "failed to
     * validate file messages" prefix.
     */
    @Override
    public AMValidationError[] validateFileMessages(int fileId, EAMMessageType msgType) throws AMServiceException {
        checkNoMandatoryUpdate(VALIDATE_FILE_MESSAGES);
        try {
            EMessageType messageType = convertMessageType(msgType);
            CPBicsFile cpFile = getFileIfExists(fileId);
            validateFileForReporting(cpFile, msgType, null, null);
            ValidationError error = messageFacade.validateMessage(fileId, messageType);
            // The facade reports at most one error: null gives an empty array, and any error gives
            // a one-element array holding its message and number.
            return error == null ? new AMValidationError[0]
                    : new AMValidationError[] { new AMValidationError(error.getMessage(), error.getNumber()) };
        } catch (Exception ex) {
            // @formatter:off
            LOG.warn("Failed to validate file messages " + fileId, ex);
            // @formatter:on
            throw new AMServiceException("failed to validate file messages: " + ex.getMessage());
        }
    }

    /**
     * Throws NullPointerException with the "unknown file ID" message rather than returning null,
     * so callers inside a catch-all turn it into an AMServiceException with that text.
     */
    private CPBicsFile getFileIfExists(int fileId) {
        CPBicsFile cpFile = fileQueryFacade.findFile(fileId);
        Preconditions.checkNotNull(cpFile, "unknown file ID '" + fileId + "'");
        return cpFile;
    }

    /**
     * Sends without additional message info and wraps the single returned value in a one-element
     * array.
     */
    @Override
    public String[] dispatchFileMessages(int fileId, EAMMessageType msgType,
            EAMMessageFunctionCode messageFunctionCode) throws AMServiceException {
        return new String[] { dispatchMessage(fileId, msgType, messageFunctionCode, null) };
    }

    /**
     * Same path as dispatchFileMessages but passes the caller's additional info on, which the
     * CANCEL and RESEND function codes need.
     */
    @Override
    public String reportMessage(int fileId, EAMMessageType msgType, EAMMessageFunctionCode messageFunctionCode,
            AMAdditionalMessageInfo additionalMessageInfo) throws AMServiceException {
        return dispatchMessage(fileId, msgType, messageFunctionCode, additionalMessageInfo);
    }

    /**
     * Resolves the message type, the file and the reporting unit for that type, then lets the
     * reporting facade confirm or reject that unit by primary key. This operation has no
     * mandatory-update check, and the lookups run outside the try, so a NullPointerException for
     * an unknown file or an AMServiceException for a missing reporting unit leaves unchanged; only
     * ValidationException from the facade is wrapped.
     */
    @Override
    public void performFileAction(int fileId, EAMUserActionCode actionCode, EAMMessageType msgType)
            throws AMServiceException {
        EMessageType messageType = convertMessageType(msgType);
        CPBicsFile cpFile = getFileIfExists(fileId);
        ReportingUnitEntity reportingUnit = getReportingUnit(fileId, msgType, cpFile);

        try {
            switch (actionCode) {
                case MANUALLY_CONFIRM:
                    reportingFacade.manuallyConfirm(reportingUnit.getPrimaryKey(), messageType);
                    break;
                case MANUALLY_REJECT:
                    reportingFacade.manuallyReject(reportingUnit.getPrimaryKey(), messageType);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled  user actionCode: " + actionCode);
            }
        } catch (ValidationException e) {
            throw new AMServiceException(e.getMessage());
        }
    }

    /**
     * Language is only checked inside convertToAmMessageInfo, once per summary, so an empty
     * history with a null language returns an empty list without error. Only NullPointerException
     * and IllegalArgumentException are wrapped; an AMServiceException from translation passes
     * straight through.
     */
    @Override
    public List<AMMessageInfo> getCommunicationHistory(int fileId, EAMMessageType messageType, EAMLanguage language)
            throws AMServiceException {
        checkNoMandatoryUpdate(COMMUNICATION_HISTORY);
        try {
            List<MessageSummary> messageSummaries =
                    fileDataFacade.getCommunicationHistory(fileId, convertMessageType(messageType));
            List<AMMessageInfo> messageInfo = new ArrayList<>();
            for (MessageSummary summary : messageSummaries) {
                messageInfo.add(convertToAmMessageInfo(summary, language));
            }
            return messageInfo;
        } catch (NullPointerException | IllegalArgumentException e) {
            LOG.warn("Failed to retrieve communication histoy", e);
            throw new AMServiceException("failed to retrieve communication history: " + e.getMessage());
        }
    }

    /**
     * The order is: update check, code conversions, file lookup, function-code checks against the
     * voyage state, reporting-unit lookup, then RESEND or a normal send. The reporting unit is
     * looked up even for a normal send, so a file without a unit for the message type cannot be
     * dispatched at all. Every exception, including the AMServiceException thrown by the checks,
     * is caught and rewrapped with the "failed to dispatch message" prefix.
     */
    private String dispatchMessage(int fileId, EAMMessageType amMsgType, EAMMessageFunctionCode amMsgFunctionCode,
            AMAdditionalMessageInfo additionalMessageInfo) throws AMServiceException {
        checkNoMandatoryUpdate(DISPATCH_FILE_MESSAGES);
        try {
            EMessageType messageType = convertMessageType(amMsgType);
            EMessageNotificationType messageFunctionCode = convertMessageFunctionCode(amMsgFunctionCode);

            CPBicsFile cpFile = getFileIfExists(fileId);
            validateFileForReporting(cpFile, amMsgType, amMsgFunctionCode, additionalMessageInfo);

            ReportingUnitEntity reportingUnit = getReportingUnit(fileId, amMsgType, cpFile);

            // RESEND bypasses the message facade; validateMessageFunction has already ensured the
            // voyage is ACTIVE_REPORTED and that a first reporting point id was given.
            if (EAMMessageFunctionCode.RESEND.equals(amMsgFunctionCode)) {
                return updateReportingUnitAndResend(reportingUnit, additionalMessageInfo, messageType);
            }

            // Messages dispatched here are marked as coming from the web service, and no uploaded
            // file goes with them.
            return messageFacade.sendMessages(fileId, messageType, EAMMessageSource.WEBSERVICE, NO_FILE,
                    messageFunctionCode, additionalMessageInfo);

        } catch (Exception ex) {
            LOG.warn("Failed to dispatch message " + fileId, ex);
            throw new AMServiceException("failed to dispatch message: " + ex.getMessage());
        }
    }

    /**
     * First points the reporting unit at the requested first reporting point, then resends to it,
     * passing an empty email list rather than the caller's info. Both calls dereference
     * additionalMessageInfo, so this relies on the RESEND check in validateMessageFunction having
     * refused a null info or reporting point id.
     */
    private String updateReportingUnitAndResend(ReportingUnitEntity reportingUnit,
            AMAdditionalMessageInfo additionalMessageInfo, EMessageType messageType) throws ValidationException {
        reportingFacade.updateReportingUnit(reportingUnit.getPrimaryKey(),
                additionalMessageInfo.getFirstReportingPointId(), messageType);
        return reportingFacade.resendNew(reportingUnit.getPrimaryKey(),
                additionalMessageInfo.getFirstReportingPointId(), messageType,
                new AdditionalMessageInfo().emailAddresses(Collections.emptyList()));
    }

    /**
     * Matches the internal and external message types by their toString values, so the two enums
     * must use the same constant names; the first matching unit wins, and no match throws
     * AMServiceException naming the file id.
     */
    private ReportingUnitEntity getReportingUnit(int fileId, EAMMessageType amMsgType, CPBicsFile cpFile)
            throws AMServiceException {
        return cpFile.getReportingUnits().stream()
                .filter(unit -> unit.getMessageType().toString().equals(amMsgType.toString())).findFirst()
                .orElseThrow(() -> new AMServiceException("No reporting unit found for fileId: " + fileId));
    }

    /**
     * The language is checked before the summary, so a null language fails even for a null
     * summary, which yields an empty info object. Send and response dates stay null when missing,
     * while the notification type must be present because toString is called on it.
     */
    private AMMessageInfo convertToAmMessageInfo(MessageSummary summary, EAMLanguage language)
            throws AMServiceException {
        Preconditions.checkNotNull(language, "invalid language");
        AMMessageInfo info = new AMMessageInfo();

        if (summary != null) {
            info.setInternalErrorMessage(getInternalErrorMessageTranslation(summary, language));

            info.setExternalErrorCode(summary.getErrorCode());
            info.setExternalErrorMessage(summary.getErrorText());

            ZonedDateTime sendDate = DateFormatConverter.toJavaTime(summary.getSentOn());
            info.setSendDate(sendDate == null ? null : sendDate.toOffsetDateTime());

            ZonedDateTime responseDate = DateFormatConverter.toJavaTime(summary.getResponseReceivedOn());
            info.setResponseDate(responseDate == null ? null : responseDate.toOffsetDateTime());

            info.setNotificationType(summary.getNotificationType().toString());
            info.setProviderName(summary.getProviderName());
            info.setStatus(EAMMessageStatusMapper.fromInternal(summary.getStatus()));
            info.setMessageId(summary.getMessageId());
            info.setReportingUnitId(summary.getReportingUnitId());
            if (summary.getOperationalStatus() != null) {
                info.setOperationalStatus(summary.getOperationalStatus().toString());
            }
        }

        return info;
    }

    /**
     * Builds the translation key from the enum constant's name, so MESSAGE_REJECTED is looked up
     * as "EErrorMessage.MESSAGE_REJECTED"; with no internal error it returns null without reading
     * any translations.
     */
    private String getInternalErrorMessageTranslation(MessageSummary summary, EAMLanguage language)
            throws AMServiceException {
        EErrorMessage internalErrorMessage = getInternalErrorMessage(summary);
        if (internalErrorMessage != null) {
            return getTranslationMessage(language, "EErrorMessage." + internalErrorMessage);
        }
        return null;
    }

    /**
     * An explicit internal error always wins, even on a rejected message; without one, REJECTED
     * and REJECTED_MANUALLY both map to MESSAGE_REJECTED, and every other status gives null.
     */
    private static EErrorMessage getInternalErrorMessage(MessageSummary msgSummary) {
        IErrorMessage errorMsg = msgSummary.getInternalErrorMessage();
        if (errorMsg != null) {
            return ErrorMessageMapper.toSpa(errorMsg);
        } else if (msgSummary.getStatus() == EMessageStatus.REJECTED
                || msgSummary.getStatus() == EMessageStatus.REJECTED_MANUALLY) {
            return EErrorMessage.MESSAGE_REJECTED;
        }
        return null;
    }

    /**
     * A function code is only allowed with ERINOT: any other type with a code is refused, ERINOT
     * with a code is checked against the voyage state, and a null code passes with no check
     * whatever the type.
     */
    private void validateFileForReporting(CPBicsFile file, EAMMessageType amMsgType,
            EAMMessageFunctionCode messageFunction, AMAdditionalMessageInfo additionalMessageInfo)
            throws AMServiceException {

        if (amMsgType != EAMMessageType.ERINOT && messageFunction != null) {
            // @formatter:off
            LOG.warn("Message type: {} does not support messageFunctionCode. This is ERINOT only!", amMsgType);
            // @formatter:on
            throw new AMServiceException("Cannot dispatch message for message type " + amMsgType
                    + "with a messageFunction. This is ERINOT only!");
        }
        if (amMsgType == EAMMessageType.ERINOT && messageFunction != null) {
            // The state tested is the operational status of the file's cargo voyage, not the
            // status of the file itself.
            validateMessageFunction(file.getCPCargoVoyage(), messageFunction, additionalMessageInfo);
        }

    }

    /**
     * Allowed states per function code: INTERRUPTION, CANCEL and RESEND need ACTIVE_REPORTED;
     * RESTART needs ACTIVE_REPORTED_INTERRUPTED; END_OF_VOYAGE accepts any status whose
     * isReported() is true. CANCEL must also pass the cancel-text check, and RESEND needs a first
     * reporting point id. Any other code passes unchecked. For example, RESTART while the voyage
     * is ACTIVE_REPORTED is refused.
     */
    private void validateMessageFunction(CPCargoVoyage cargoVoyage, EAMMessageFunctionCode messageFunction,
            AMAdditionalMessageInfo additionalMessageInfo) throws AMServiceException {
        EOperationalStatus currentStatus = cargoVoyage.getOperationalStatus();
        switch (messageFunction) {
            case INTERRUPTION:
                if (currentStatus != EOperationalStatus.ACTIVE_REPORTED) {
                    messageFunctionNotAllowed(messageFunction, currentStatus);
                }
                break;
            case END_OF_VOYAGE:
                if (!currentStatus.isReported()) {
                    messageFunctionNotAllowed(messageFunction, currentStatus);
                }
                break;
            case RESTART:
                if (currentStatus != EOperationalStatus.ACTIVE_REPORTED_INTERRUPTED) {
                    messageFunctionNotAllowed(messageFunction, currentStatus);
                }
                break;
            case CANCEL:
                if (currentStatus != EOperationalStatus.ACTIVE_REPORTED) {
                    messageFunctionNotAllowed(messageFunction, currentStatus);
                } else if (hasInvalidCancelText(additionalMessageInfo)) {
                    LOG.warn("CancelText larger than 70 characters.");
                    throw new AMServiceException("CancelText larger than " + AMCancellationInfo.MAX_CANCEL_TEXT_LENGTH
                            + " characters when trying to cancel a voyage.");
                }
                break;
            case RESEND:
                if (currentStatus != EOperationalStatus.ACTIVE_REPORTED) {
                    messageFunctionNotAllowed(messageFunction, currentStatus);
                } else if (additionalMessageInfo == null || additionalMessageInfo.getFirstReportingPointId() == null) {
                    LOG.warn("No reporting point defined to resend the message to.");
                    throw new AMServiceException("No reporting point defined to resend the message to.");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Always throws, which is why the switch cases above can simply fall through to their break
     * after calling it.
     */
    private void messageFunctionNotAllowed(EAMMessageFunctionCode messageFunction, EOperationalStatus currentStatus)
            throws AMServiceException {
        LOG.warn("Message function: {} not allowed for current state: {}", messageFunction, currentStatus);
        throw new AMServiceException("Cannot dispatch message with message function " + messageFunction
                + ". Message function not allowed for current state: " + currentStatus);
    }

    /**
     * A null result from the mapper becomes a NullPointerException with "invalid message type";
     * callers inside a catch-all turn it into AMServiceException.
     */
    private static EMessageType convertMessageType(EAMMessageType amMsgType) {
        return Preconditions.checkNotNull(EAMMessageTypeMapper.fromExternal(amMsgType), "invalid message type");
    }

    /**
     * A null result is only an error when a code was supplied, so an absent code can pass through
     * as null while a supplied code the mapper cannot map raises AMServiceException.
     */
    private EMessageNotificationType convertMessageFunctionCode(EAMMessageFunctionCode amMsgFunctionCode)
            throws AMServiceException {
        EMessageNotificationType messageFunction = EAMMessageFunctionCodeMapper.fromExternal(amMsgFunctionCode);
        if (messageFunction == null && amMsgFunctionCode != null) {
            LOG.warn("Invalid message function: {}", amMsgFunctionCode);
            throw new AMServiceException("Invalid message function: " + amMsgFunctionCode);
        }
        return messageFunction;
    }

    /**
     * Checks the id and language, reads the message summary, maps its status and adds the
     * translated internal error, or null when there is none. For a REJECTED message with no
     * explicit internal error, the text is the translation of "EErrorMessage.MESSAGE_REJECTED".
     * Any failure, including an unknown id, is rewrapped as AMServiceException.
     */
    @Override
    public AMFileMessageStatus getFileMessageStatusV2(String messageId, EAMLanguage language) throws AMServiceException {
        checkNoMandatoryUpdate(GET_FILE_MESSAGE_STATUS);
        try {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(messageId), "invalid message ID");
            Preconditions.checkNotNull(language, "invalid language");

            MessageSummary messageSummary = messageFacade.getMessageSummary(messageId);
            EAMMessageStatus status = EAMMessageStatusMapper.fromInternal(messageSummary.getStatus());

            String internalErrorMessage = getInternalErrorMessageTranslation(messageSummary, language);
            return new AMFileMessageStatus(status, internalErrorMessage);
        } catch (Exception ex) {
            // @formatter:off
            LOG.warn("Failed to get message status for file message: " + messageId, ex);
            throw new AMServiceException("Failed to get message status for file message: " + ex.getMessage());
            // @formatter:on
        }
    }

    /**
     * Same lookup as getFileMessageStatusV2 but returns only the mapped status, so it needs no
     * language and reads no translations.
     */
    @Override
    public EAMMessageStatus getFileMessageStatus(String messageId) throws AMServiceException {
        checkNoMandatoryUpdate(GET_FILE_MESSAGE_STATUS);
        try {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(messageId), "invalid message ID");

            MessageSummary messageSummary = messageFacade.getMessageSummary(messageId);

            return EAMMessageStatusMapper.fromInternal(messageSummary.getStatus());
        } catch (Exception ex) {
            // @formatter:off
            LOG.warn("Failed to get message status for file message: " + messageId, ex);
            throw new AMServiceException("Failed to get message status for file message: " + ex.getMessage());
            // @formatter:on
        }
    }

    /**
     * Software data carries the current version, the availability flag and the update version;
     * reference data carries only its current version, with update availability fixed to false and
     * no update version.
     */
    @Override
    public AMVersionData getVersionData() {
        AMVersionContainer softwareContainer = new AMVersionContainer(updateService.getSoftwareVersion(),
                updateService.isSoftwareUpdateAvailable(), updateService.getSoftwareUpdateVersion());
        AMVersionContainer referenceContainer = new AMVersionContainer(updateService.getReferenceVersion(), false, null);
        return new AMVersionData(softwareContainer, referenceContainer);
    }

    @Override
    public String getInstallerPath() {
        return installerPath;
    }

    @Override
    public void startSoftwareDownload() {
        // Cleared first so that a skipped or failed download leaves getInstallerPath returning
        // null rather than the path of an earlier download.
        installerPath = null;
        ApplicUpdateVersion updateVersion = updateService.getApplicUpdateVersion();
        if (updateVersion == null) {
            LOG.warn("No new version available, download not started.");
            return;
        }
        File installerFile = AMSoapServiceUtil.createInstallerFile(updateService);
        // A null file from the util leaves the path null, which is how the client can tell no
        // installer is ready.
        if (installerFile != null) {
            installerPath = installerFile.getAbsolutePath();
        }
    }

    @Override
    public void startReferenceDataUpdate() {
        updateService.startReferenceDataUpdate();
    }

    /** Assert that at least one selection is received and that each received selection is among the expected ones. */
    private static void checkSelections(EAMFileSelection[] received, EAMFileSelection... expected) {
        // An empty received array is always refused, and an empty expected list accepts any
        // selection. For example, CARGO and PERSONS against PERSONS, CARGO and ALL passes, while a
        // selection outside that list fails with "unsupported file selection".
        Preconditions.checkArgument(received.length > 0, "missing file selection");
        if (expected.length > 0) {
            List<EAMFileSelection> expectedList = List.of(expected);
            for (EAMFileSelection selection : received) {
                Preconditions.checkArgument(expectedList.contains(selection),
                        "unsupported file selection: " + selection);
            }
        }
    }

    /**
     * Has no mandatory-update check. Only NullPointerException is wrapped, which covers the
     * null-language precondition in getNotifications; an AMServiceException from translation
     * passes through unchanged.
     */
    @Override
    public AMApplicationStatus getApplicationStatus(EAMLanguage language) throws AMServiceException {
        try {
            return new AMApplicationStatus(getVersionData(), getNotifications(language));
        } catch (NullPointerException e) {
            throw new AMServiceException("Failed to get application status: " + e.getMessage());
        }
    }

    /**
     * Produces a notification only when an auth notification exists and its key config has a
     * manual registration deadline; otherwise returns null, and nothing is added to the list.
     */
    private AMNotification getAuthNotification(EAMLanguage language) throws AMServiceException {
        AuthNotification authNotification = authConfigFacade.getAuthNotificationForOrganisation();

        if (authNotification == null) {
            return null;
        }
        LocalAuthKeyConfig keyConfig = authNotification.getKeyConfig();
        if (keyConfig != null && keyConfig.getManualRegistrationBefore() != null) {
            AMNotification notification = new AMNotification();
            ZonedDateTime now = ZonedDateTime.now();
            // Dismissable only while the deadline is still ahead, so once it has passed the
            // notification can no longer be dismissed.
            notification.setDismissable(now.isBefore(keyConfig.getManualRegistrationBefore()));
            notification.setId(AUTH_NOTIFICATION_ID);
            notification.setLink(authNotification.getRegisterUrl());
            // Whether it counts as dismissed is decided by the facade from the last dismissal time
            // in the key config.
            notification.setIsDismissed(authConfigFacade.isAuthNotificationDismissed(keyConfig.getLastDismissed()));
            notification.setMessage(getAuthNotificationMessage(language, keyConfig));
            notification.setActionRequiredBefore(keyConfig.getManualRegistrationBefore().toOffsetDateTime());
            return notification;
        }
        return null;
    }

    /**
     * Fills the "{{ manualRegistrationBefore }}" placeholder with the deadline in DATETIME_FORMAT
     * and the "{{ renewalErrorMessage }}" placeholder with the config's message in the entity
     * language, or with an empty string when it has none.
     */
    private String getAuthNotificationMessage(EAMLanguage language, LocalAuthKeyConfig keyConfig)
            throws AMServiceException {
        ELanguage entityLanguage = language.getEntityLanguage();
        String translation = getTranslationMessage(language, AuthNotification.getMessageKey());

        String renewalErrorMessage = keyConfig.getRenewalErrorMessage(entityLanguage);
        return translation
                .replaceAll("\\{\\{ manualRegistrationBefore \\}\\}",
                        DATETIME_FORMATTER.format(keyConfig.getManualRegistrationBefore()))
                .replaceAll("\\{\\{ renewalErrorMessage \\}\\}", renewalErrorMessage != null ? renewalErrorMessage : "");
    }

    /**
     * Returns null when no update is pending; otherwise builds the update notification with its
     * link, dismissability, dismissed state and translated message.
     */
    private AMNotification getUpdateNotification(EAMLanguage language) throws AMServiceException {
        ApplicUpdateVersion updateVersion = updateService.getApplicUpdateVersion();

        if (updateVersion == null) {
            return null;
        }
        AMNotification notification = new AMNotification();

        ImmutableMap<ELanguage, String> changeLogs = updateVersion.getChangeLogs();
        String changeLogUrl = changeLogs.get(language.getEntityLanguage());
        // Falls back to the first change log in the map when the requested language has none or an
        // empty URL; with an empty map the link stays null.
        if (Strings.isNullOrEmpty(changeLogUrl) && !changeLogs.isEmpty()) {
            changeLogUrl = changeLogs.values().iterator().next();
        }
        notification.setLink(changeLogUrl);

        notification.setDismissable(updateVersion.isDismissable());

        notification.setId(UPDATE_NOTIFICATION_ID);
        notification.setActionRequiredBefore(null);
        notification.setIsDismissed(updateService.isApplicUpdateDismissed());
        notification.setMessage(getTranslationMessage(language, updateVersion.getMessageKey()));

        return notification;
    }

    /**
     * Reads the translation resource for the entity language from the classpath on every call, so
     * one status request may read it several times. An IOException or a null result from the
     * reader becomes AMServiceException.
     */
    private String getTranslationMessage(EAMLanguage language, String messageKey) throws AMServiceException {
        ELanguage entityLanguage = language.getEntityLanguage();
        Translations translations = null;
        try (InputStream translationsStream =
                Resources.getResource("nl/raldarel/bics2/applic/spa/rest/" + TranslationReader.toFilename(entityLanguage))
                        .openStream()) {
            translations = translationReader.read(translationsStream, entityLanguage);
        } catch (IOException e) {
            throw new AMServiceException(e.getMessage());
        }
        if (translations == null) {
            throw new AMServiceException("Translation of the notification failed.");
        }

        return translations.getTranslation(messageKey, entityLanguage).getTranslation();
    }

    /**
     * The order is fixed: stored valid notifications first, then the auth notification, then the
     * update notification, each of the last two only when present.
     */
    private List<AMNotification> getNotifications(EAMLanguage language) throws AMServiceException {
        Preconditions.checkNotNull(language, "invalid language");
        List<AMNotification> notifications = notificationService.getValidNotifications(language.getEntityLanguage())
                .stream().map(this::toAMNotification).collect(Collectors.toList());

        AMNotification authNotification = getAuthNotification(language);
        if (authNotification != null) {
            notifications.add(authNotification);
        }

        AMNotification updateNotification = getUpdateNotification(language);
        if (updateNotification != null) {
            notifications.add(updateNotification);
        }
        return notifications;
    }

    private AMNotification toAMNotification(Notification notification) {
        AMNotification result = new AMNotification();
        result.setId(notification.getPrimaryKey());
        result.setDismissable(notification.isDismissable());
        result.setIsDismissed(notificationService.isDismissed(notification, null));
        result.setLink(notification.getLink());
        result.setMessage(notification.getMessage());
        // The update time is converted through DateFormatConverter and exposed as an offset
        // date-time.
        result.setUpdateTime(DateFormatConverter.toJavaTime(notification.getUpdateTime()).toOffsetDateTime());
        return result;
    }

    @Override
    public void dismissNotification(int notificationId) throws AMServiceException {
        checkNoMandatoryUpdate(DISMISS_NOTIFICATION);
        // The two synthetic ids go to their own facades and return early; every other id is passed
        // to the notification service.
        if (notificationId == AUTH_NOTIFICATION_ID) {
            authConfigFacade.dismissAuthNotificationForOrganisation();
            return;
        }
        if (notificationId == UPDATE_NOTIFICATION_ID) {
            updateService.dismissApplicUpdate();
            return;
        }
        notificationService.dismissNotification(notificationId, null);
    }

    /**
     * Blocks only when an update exists and is not dismissable; a pending dismissable update, or
     * none at all, lets the action run.
     */
    private void checkNoMandatoryUpdate(String action) throws AMServiceException {
        ApplicUpdateVersion applicUpdateVersion = updateService.getApplicUpdateVersion();
        if (applicUpdateVersion != null && !applicUpdateVersion.isDismissable()) {
            throw new AMServiceException("Can not " + action + ". Mandatory BICS update required!");
        }
    }

    /**
     * True only when the info and its cancellation info are both present and the cancellation info
     * reports its text as invalid.
     */
    private boolean hasInvalidCancelText(AMAdditionalMessageInfo additionalMessageInfo) {
        return additionalMessageInfo != null && additionalMessageInfo.getCancellationInfo() != null
                && additionalMessageInfo.getCancellationInfo().invalidCancelText();
    }

}
