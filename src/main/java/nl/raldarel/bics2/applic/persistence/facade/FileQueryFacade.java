/*
 * Answers queries about BICS files, reporting units and their message summaries, using DAOs and a
 * compound-entity handler that all share one data transaction. A search fetches file headers from
 * either the archived or the regular voyage query, depending on the view. It then sorts them with
 * a dossier-aware comparator and wraps each one as a compound file without cargo. Lookups by
 * dossier or cargo voyage return the whole compound file. Summary lookups go per reporting unit,
 * keyed by its primary key and message type.
 */
package nl.raldarel.bics2.applic.persistence.facade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.raldarel.bics2.applic.common.IDomainEntityResolver;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.persistence.access.IFileQueryFacade;
import nl.raldarel.bics2.applic.persistence.dao.MessageSummaryDao;
import nl.raldarel.bics2.applic.persistence.dao.file.BicsFileDao;
import nl.raldarel.bics2.applic.persistence.dao.file.CargoVoyageDao;
import nl.raldarel.bics2.applic.persistence.dao.file.ESummaryViewType;
import nl.raldarel.bics2.applic.persistence.dao.file.OperationalStatusDao;
import nl.raldarel.bics2.applic.persistence.dao.file.VoyageFilter;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.technolution.hibernate.IDataTx;

import org.joda.time.DateTime;

/**
 * Default implementation for the file query facade. Responsible for reading voyages.
 * 
 */
public final class FileQueryFacade implements IFileQueryFacade {
    /**
     * Used for sorting returned lists of voyages.<br>
     * - Files with the same dossierId are considered equal<br>
     * - Other files are sorted by modification time with the newest first<br>
     * - If their modification times are equal, they are sorted by dossierId, highest first<br>
     */
    private static final Comparator<BicsFile> COMPARATOR = (o1, o2) -> {
        // Arguments are swapped so higher dossier ids come first. Equal dossier ids return 0
        // before any timestamp is read, so entries of one dossier keep their relative order under
        // the stable Collections.sort.
        int dossierDelta = Integer.compare(o2.getDossierId(), o1.getDossierId());
        if (dossierDelta == 0) {
            return 0;
        }
        // Both files must carry a last-modification time, since ts2.compareTo(ts1) is called on
        // them directly.
        DateTime ts1 = o1.getLastModification();
        DateTime ts2 = o2.getLastModification();
        // Comparing ts2 against ts1 puts the newest modification first.
        int result = ts2.compareTo(ts1);
        // Ties in time fall back to the dossier order. For example, dossiers 7 and 9 with equal
        // times give Integer.compare(9, 7) = 1, so 9 sorts ahead of 7.
        return result == 0 ? dossierDelta : result;
    };
    private final CargoVoyageDao cargoVoyageDao;
    private final BicsFileDao bicsFileDao;
    private final MessageSummaryDao messageSummaryDao;
    private final OperationalStatusDao operationalStatusDao;
    private final CompoundEntityHandler compoundHandler;

    /**
     * Creates new instance.
     * 
     * @param dataTx
     *            The data transaction.
     * @param domainEntityResolver
     *            Used to pass to handler.
     * @param configQueryService
     *            Used to pass to handler.
     */
    public FileQueryFacade(IDataTx dataTx, IDomainEntityResolver domainEntityResolver, IConfigQueryService configQueryService) {
        this.cargoVoyageDao = new CargoVoyageDao(dataTx);
        this.bicsFileDao = new BicsFileDao(dataTx);
        this.messageSummaryDao = new MessageSummaryDao(dataTx);
        this.operationalStatusDao = new OperationalStatusDao(dataTx);
        // The handler is built on the same dataTx as the DAOs, so compound lookups run in this
        // facade's transaction.
        this.compoundHandler = new CompoundEntityHandler(dataTx, domainEntityResolver, configQueryService);
    }

    @Override
    public CPBicsFile findFile(int dossierId) {
        return compoundHandler.findBicsFile(dossierId);
    }

    @Override
    public int countModifiedReportingUnits(DateTime since, Collection<EOperationalStatus> operationalStates) {
        return operationalStatusDao.countModifiedEntities(since, operationalStates);
    }

    @Override
    public List<CPBicsFile> getFilteredBicsFiles(ESummaryViewType view, VoyageFilter filter) {
        // Get file headers only
        List<BicsFile> files = getFilteredFiles(view, filter);
        // Only headers are loaded here; cargo is left out of the compound files built for the
        // result table.
        return convertToCpBicsFilesWithoutCargo(files);
    }

    // Create for every BicsFile the matching CPBicsFile (without cargo), to have a CP for the search-results table
    private List<CPBicsFile> convertToCpBicsFilesWithoutCargo(List<BicsFile> voyages) {
        List<CPBicsFile> files = new ArrayList<>();
        for (BicsFile file : voyages) {
            // Files are converted one by one into a new list, so the sorted order from
            // getFilteredFiles carries over.
            files.add(compoundHandler.toCompoundFileWithoutCargo(file));
        }
        return files;
    }

    private List<BicsFile> getFilteredFiles(ESummaryViewType view, VoyageFilter filter) {
        List<BicsFile> allFiles;
        // Only ARCHIVED selects the archived query; every other view value uses the regular voyage
        // query.
        if (view == ESummaryViewType.ARCHIVED) {
            allFiles = bicsFileDao.getFilteredArchivedVoyages(filter);
        } else {
            allFiles = bicsFileDao.getFilteredVoyages(filter);
        }
        // The DAO's list is sorted in place, so it must be modifiable.
        Collections.sort(allFiles, COMPARATOR);
        return allFiles;
    }

    @Override
    public MessageSummary findLastMessageSummaryForReportingUnit(ReportingUnitEntity reportingUnit) {
        return messageSummaryDao.findLastSummary(reportingUnit.getPrimaryKey(), reportingUnit.getMessageType());
    }

    @Override
    public CPBicsFile findCpFileByCargoVoyageId(int cargoVoyageId) {
        // The cargo voyage is only used to find its dossier; the result is the full file
        // containing it, or null if no voyage has that key.
        CargoVoyage cargoVoyage = cargoVoyageDao.findByPrimaryKey(cargoVoyageId);
        if (cargoVoyage != null) {
            return compoundHandler.findBicsFile(cargoVoyage.getDossierId());
        }
        return null;
    }

    @Override
    public List<MessageSummary> findMessageSummariesForReportingUnits(List<? extends ReportingUnitEntity> reportingUnits) {
        List<MessageSummary> summaries = new ArrayList<>();
        for (ReportingUnitEntity reportingUnit : reportingUnits) {
            // Summaries are appended per unit in input order, so an empty input list yields an
            // empty result.
            summaries.addAll(messageSummaryDao.findSummaries(reportingUnit.getPrimaryKey(), reportingUnit.getMessageType()));
        }
        return summaries;
    }
}
