/*
 * Carries out the file operations of IAMFileDataFacade on one IDataTx. Create and update both run
 * the BicsXml import through an importer chosen by the document's format, then apply any given
 * copy addresses, then hand the compound to FileDataHandler. Delete and archive act on every
 * reporting unit found for the dossier ID, and an empty set counts as an unknown ID. Cleanup
 * removes one deleted voyage per call, together with its event log entries.
 */
package nl.raldarel.bics2.applic.persistence.access;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.raldarel.bics2.applic.common.IDomainEntityResolver;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.io.FileImportResult;
import nl.raldarel.bics2.applic.io.PersonalDataImporter;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlException;
import nl.raldarel.bics2.applic.io.bicsxml.file.BicsXmlFile;
import nl.raldarel.bics2.applic.io.bicsxml.transform.BXFileImporterFactory;
import nl.raldarel.bics2.applic.persistence.dao.EventLogDao;
import nl.raldarel.bics2.applic.persistence.dao.file.CargoVoyageDao;
import nl.raldarel.bics2.applic.persistence.facade.CompoundEntityHandler;
import nl.raldarel.bics2.applic.persistence.facade.FileDataHandler;
import nl.raldarel.bics2.applic.persistence.facade.ReportingUnitActions;
import nl.raldarel.bics2.applic.persistence.facade.ReportingUnitHandler;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.comm.IEriMessageVerificationService;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.access.reference.IPersonalQueryService;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.EFileSelection;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.SessionContext;

import org.joda.time.DateTime;

/**
 * Implementation of {@link IAMFileDataFacade}. A file imported through the SOAP service gets English as its
 * reference language; the given e-mail addresses, when there are any, become the copy addresses of its
 * reporting units.
 */
public final class AMFileDataFacade implements IAMFileDataFacade {

    /**
     * The same transaction is shared by every handler and DAO built in the constructor, and by the
     * PersonalDataImporter and EventLogDao created later, so all of their work happens in one
     * transaction.
     */
    private final IDataTx dataTx;
    private final BXFileImporterFactory importerFactory;
    private final FileDataHandler fileDataHandler;
    private final CompoundEntityHandler compoundEntityHandler;
    private final ReportingUnitHandler reportingUnitHandler;
    private final CargoVoyageDao cargoVoyageDao;

    public AMFileDataFacade(SessionContext context, IDataTx dataTx, BXFileImporterFactory importerFactory,
            IEriMessageVerificationService eriMessageVerificationService, IConfigQueryService configQueryService,
            IDomainEntityResolver domainEntityResolver, IPersonalQueryService personalQueryService) {
        this.dataTx = dataTx;
        this.importerFactory = importerFactory;
        this.fileDataHandler = new FileDataHandler(context, dataTx, eriMessageVerificationService, configQueryService,
            domainEntityResolver, personalQueryService);
        this.compoundEntityHandler = new CompoundEntityHandler(dataTx, domainEntityResolver, configQueryService);
        this.reportingUnitHandler = new ReportingUnitHandler(dataTx);
        this.cargoVoyageDao = new CargoVoyageDao(dataTx);
    }

    @Override
    public FileImportResult createFile(BicsXmlFile<?> newFile, EFileSelection[] selections, String[] ccAddresses)
            throws BicsXmlException {
        // A null existing file makes the importer build new entities; only the ID of the created
        // dossier is returned.
        CPBicsFile file = importFile(newFile, null, selections, ccAddresses);
        fileDataHandler.createFile(file, ELanguage.EN);
        return new FileImportResult(file.entity().getDossierId());
    }

    @Override
    public FileImportResult updateFile(int key, BicsXmlFile<?> newFile, EFileSelection[] selections,
            String[] ccAddresses) throws ValidationException, BicsXmlException {
        CPBicsFile existingFile = compoundEntityHandler.findBicsFile(key);
        // Guava's checkArgument throws IllegalArgumentException with the formatted ID before
        // anything is imported.
        Preconditions.checkArgument(existingFile != null, "Unknown file ID '%s'", key);
        fileDataHandler.updateFile(importFile(newFile, existingFile, selections, ccAddresses));
        return new FileImportResult(key);
    }

    private CPBicsFile importFile(BicsXmlFile<?> newFile, CPBicsFile existingFile, EFileSelection[] selections,
            String[] ccAddresses) throws BicsXmlException {
        // The importer implementation depends on the document's format, and each import gets its
        // own PersonalDataImporter on this transaction.
        CPBicsFile file = importerFactory.createBXFileImporter(newFile.getFormat(), new PersonalDataImporter(dataTx))
            .importFile(newFile, existingFile, selections);
        // An empty array keeps the copy addresses the import took from the document's messages;
        // any given addresses replace them on every reporting unit, both the voyage and the person
        // extensions.
        if (ccAddresses.length > 0) {
            for (ReportingUnitEntity reportingUnit : file.getReportingUnits()) {
                // Each unit gets its own mutable list, so later changes to one unit's addresses do
                // not reach the others.
                reportingUnit.setCcEmailAddresses(new ArrayList<>(List.of(ccAddresses)));
            }
        }
        return file;
    }

    @Override
    public void deleteFile(int fileId) throws ValidationException {
        // An unknown file ID fails in getReportingUnits, before any unit is handed to the delete
        // action.
        ReportingUnitActions.deleteReportingUnits(getReportingUnits(fileId));
    }

    @Override
    public boolean cleanupDeletedFile(DateTime expiryTime) {
        // Removes at most one voyage per call and returns false once no deleted voyage older than
        // expiryTime remains.
        CargoVoyage cargoVoyage = cargoVoyageDao.getOldestVoyageBefore(expiryTime, EOperationalStatus.DELETED);
        if (cargoVoyage == null) {
            return false;
        }
        // The file's event log entries are removed before the compound file itself is deleted.
        new EventLogDao(dataTx).deleteEventsForFile(cargoVoyage.getFile());
        compoundEntityHandler.deleteBicsFile(compoundEntityHandler.findBicsFileNoRefresh(cargoVoyage.getDossierId()));
        return true;
    }

    @Override
    public void archiveFile(int key) throws ValidationException {
        // The reporting units are looked up only when the archive action calls the supplier, so an
        // unknown ID fails inside that call.
        ReportingUnitActions.archiveReportingUnits(() -> getReportingUnits(key));
    }

    private Collection<ReportingUnitEntity> getReportingUnits(int fileId) {
        Collection<ReportingUnitEntity> reportingUnits = reportingUnitHandler.getReportingUnitsByDossierId(fileId);
        // An empty collection is the only sign that no file has this dossier ID.
        Preconditions.checkArgument(!reportingUnits.isEmpty(), "Unknown file ID '%s'", fileId);
        return reportingUnits;
    }

    @Override
    public List<MessageSummary> getCommunicationHistory(int key, EMessageType messageType) {
        ReportingUnitEntity reportingUnit = reportingUnitHandler.findReportingUnit(key, messageType);
        // Fails with IllegalArgumentException when the file has no reporting unit for this message
        // type, for example a person message on a file without persons.
        Preconditions.checkArgument(reportingUnit != null, "file %s has no %s reporting unit", key, messageType);
        return reportingUnitHandler.getMessages(reportingUnit.getPrimaryKey(), messageType);
    }
}
