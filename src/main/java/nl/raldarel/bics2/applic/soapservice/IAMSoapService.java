/*
 * Declares the ApplicationManager web service, in the same namespace as the AMServiceFault. Files
 * are addressed by an int file id, and sent messages by the string ids that dispatchFileMessages
 * and reportMessage return and the status operations take. Every operation except getVersionData,
 * getInstallerPath, startSoftwareDownload and startReferenceDataUpdate declares
 * AMServiceException, so its failures reach the caller as that fault.
 */
package nl.raldarel.bics2.applic.soapservice;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * SOAP interface through which other programs manage voyage files, their messages and the application.
 */
@WebService(name = "ApplicationManager", targetNamespace = "urn://bics2/application-manager/v1")
public interface IAMSoapService {

    /**
     * fileSetup allows only VOYAGE and dataFormat only BICSXML. The selections pick the persons,
     * the cargo or all of fileData.
     */
    @WebMethod
    @WebResult(name = "result")
    String createFile(@WebParam(name = "fileSetup") EAMFileSetup fileSetup,
            @WebParam(name = "dataFormat") EAMFileFormat dataFormat, @WebParam(name = "fileData") String fileData,
            @WebParam(name = "fileName") String fileName,
            @WebParam(name = "ccEmailAddresses") String ccEmailAddresses,
            @WebParam(name = "selections") EAMFileSelection[] selections) throws AMServiceException;

    /**
     * Takes the same format and selections as createFile, but for an existing file id.
     */
    @WebMethod
    @WebResult(name = "result")
    String updateFile(@WebParam(name = "fileId") int fileId, @WebParam(name = "dataFormat") EAMFileFormat dataFormat,
            @WebParam(name = "fileData") String fileData,
            @WebParam(name = "ccEmailAddresses") String ccEmailAddresses,
            @WebParam(name = "selections") EAMFileSelection[] selections) throws AMServiceException;

    /**
     * The selections are declared as varargs, which is still an array parameter to the service.
     */
    @WebMethod
    @WebResult(name = "fileData")
    String retrieveFile(@WebParam(name = "fileId") int fileId, @WebParam(name = "dataFormat") EAMFileFormat dataFormat,
            @WebParam(name = "selections") EAMFileSelection... selections) throws AMServiceException;

    @WebMethod
    void deleteFile(@WebParam(name = "fileId") int fileId) throws AMServiceException;

    @WebMethod
    void archiveFile(@WebParam(name = "fileId") int fileId) throws AMServiceException;

    /**
     * msgType picks ERINOT or PAXLST; each returned error carries a message and a number.
     */
    @WebMethod
    @WebResult(name = "validationError")
    AMValidationError[] validateFileMessages(@WebParam(name = "fileId") int fileId,
            @WebParam(name = "msgType") EAMMessageType msgType) throws AMServiceException;

    /**
     * The function codes include RESEND, which EAMMessageFunctionCodeMapper turns into the NEW
     * notification type.
     */
    @WebMethod
    @WebResult(name = "messageId")
    String[] dispatchFileMessages(@WebParam(name = "fileId") int fileId,
            @WebParam(name = "msgType") EAMMessageType msgType,
            @WebParam(name = "messageFunctionCode") EAMMessageFunctionCode messageFunctionCode)
            throws AMServiceException;

    /**
     * additionalMessageInfo carries the reporting point to resend to and the cancellation, whose
     * text AMCancellationInfo marks invalid above 70 characters.
     */
    @WebMethod
    @WebResult(name = "messageId")
    String reportMessage(@WebParam(name = "fileId") int fileId, @WebParam(name = "msgType") EAMMessageType msgType,
            @WebParam(name = "messageFunctionCode") EAMMessageFunctionCode messageFunctionCode,
            @WebParam(name = "additionalMessageInfo") AMAdditionalMessageInfo additionalMessageInfo)
            throws AMServiceException;

    /**
     * The action code is either a manual confirmation or a manual rejection.
     */
    @WebMethod
    void performFileAction(@WebParam(name = "fileId") int fileId,
            @WebParam(name = "actionCode") EAMUserActionCode actionCode,
            @WebParam(name = "msgType") EAMMessageType msgType) throws AMServiceException;

    /**
     * The language selects the translation of the returned history rows.
     */
    @WebMethod
    @WebResult(name = "messageInfo")
    List<AMMessageInfo> getCommunicationHistory(@WebParam(name = "fileId") int fileId,
            @WebParam(name = "messageType") EAMMessageType messageType,
            @WebParam(name = "language") EAMLanguage language) throws AMServiceException;

    /**
     * Unlike getFileMessageStatus, this also returns the internal error, translated into the given
     * language.
     */
    @WebMethod
    @WebResult(name = "fileMessageStatus")
    AMFileMessageStatus getFileMessageStatusV2(@WebParam(name = "messageId") String messageId,
            @WebParam(name = "language") EAMLanguage language) throws AMServiceException;

    /**
     * Returns only the status, without error text.
     */
    @WebMethod
    @WebResult(name = "messageStatus")
    EAMMessageStatus getFileMessageStatus(@WebParam(name = "messageId") String messageId)
            throws AMServiceException;

    /**
     * Declares no fault and returns the software and reference data versions.
     */
    @WebMethod
    @WebResult(name = "versionData")
    AMVersionData getVersionData();

    /**
     * Returns a path as a string; no fault is declared.
     */
    @WebMethod
    @WebResult(name = "installerPath")
    String getInstallerPath();

    @WebMethod
    void startSoftwareDownload();

    @WebMethod
    void startReferenceDataUpdate();

    /**
     * The language is passed along for the notifications in the returned status.
     */
    @WebMethod
    @WebResult(name = "applicationStatus")
    AMApplicationStatus getApplicationStatus(@WebParam(name = "language") EAMLanguage language)
            throws AMServiceException;

    /**
     * The id is that of an AMNotification.
     */
    @WebMethod
    void dismissNotification(@WebParam(name = "notificationId") int notificationId) throws AMServiceException;
}
