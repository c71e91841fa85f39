package nl.raldarel.bics2.applic.persistence.access;

import java.util.List;

import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.io.FileImportResult;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlException;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlFile;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.file.EFileSelection;
import nl.raldarel.bics2.common.entity.message.EMessageType;

import org.joda.time.DateTime;

/**
 * Applic manager specific access layer that allows for updating a file.
 */
public interface IAMFileDataFacade {

    /**
     * Create data method which requires a link between the data and the file.
     *
     * @param newFile
     *            the new file to create
     * @param selections
     *            the parts of the file to import
     * @param ccAddresses
     *            the addresses that get a copy of each message
     *
     * @return the new file result
     * @throws ValidationException
     *             validation failed
     * @throws BicsXmlException
     *             unexpected exception occurred while transforming file
     */
    FileImportResult createFile(BicsXmlFile<?> newFile, EFileSelection[] selections, String[] ccAddresses) throws ValidationException, BicsXmlException;

    /** Update the file with the given key; see {@link #createFile(BicsXmlFile, EFileSelection[], String[])} */
    FileImportResult updateFile(int key, BicsXmlFile<?> newFile, EFileSelection[] selections, String[] ccAddresses) throws ValidationException,
        BicsXmlException;

    /**
     * Delete a file.
     *
     * @param fileId
     *            the file id
     * @throws ValidationException
     *             in case the wrong type of messages is found
     */
    void deleteFile(int fileId) throws ValidationException;

    /**
     * Remove a deleted file that expired before the given time.
     *
     * @param expiryTime
     *            the expiry time
     * @return true when a file was removed
     */
    boolean cleanupDeletedFile(DateTime expiryTime);

    /**
     * Archive file.
     *
     * @param key
     *            file key
     * @throws ValidationException
     *             file cannot be archived
     */
    void archiveFile(int key) throws ValidationException;

    /**
     * Get the communication history of a reporting unit.
     *
     * @param key
     *            the file key.
     * @param messageType
     *            The message type.
     * @return the history.
     */
    List<MessageSummary> getCommunicationHistory(int key, EMessageType messageType);
}
