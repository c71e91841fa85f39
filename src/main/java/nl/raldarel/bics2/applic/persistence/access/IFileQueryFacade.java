package nl.raldarel.bics2.applic.persistence.access;

import java.util.Collection;
import java.util.List;

import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.persistence.dao.file.ESummaryViewType;
import nl.raldarel.bics2.applic.persistence.dao.file.VoyageFilter;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;

import org.joda.time.DateTime;

/**
 * Contains database queries to retrieve a dossier.
 */
public interface IFileQueryFacade {

    /**
     * Find file by key.
     *
     * @param key
     *            the dossier key
     * @return the found dossier or null
     */
    CPBicsFile findFile(int key);

    /**
     * Find files by a cargo voyage key.
     *
     * @param key
     *            the cargo voyage key
     * @return the found dossier or null
     */
    CPBicsFile findCpFileByCargoVoyageId(int key);

    /**
     * Count all the files that have been modified after the {@link DateTime}.
     *
     * @param dateTime
     *            The {@link DateTime}.
     * @param operationalStatus
     *            The operational states that should be counted.
     * @return The amount of modifications.
     */
    int countModifiedReportingUnits(DateTime dateTime, Collection<EOperationalStatus> operationalStatus);

    /**
     * Get filtered files.
     *
     * @param summaryViewType
     *            Type of accumulation
     * @param filter
     *            The data filter.
     * @return the list with all filtered files (summary)
     */
    List<CPBicsFile> getFilteredBicsFiles(final ESummaryViewType summaryViewType, final VoyageFilter filter);

    /**
     * Search the most recent message summary for the given reporting unit.
     *
     * @param reportingUnit
     *            the {@link ReportingUnitEntity} to find the message summary for
     * @return The corresponding {@link MessageSummary} of <code>null</code>
     */
    MessageSummary findLastMessageSummaryForReportingUnit(ReportingUnitEntity reportingUnit);

    /**
     * Find the most recent message summaries for a collection of {@link ReportingUnitEntity}s.
     *
     * @param reportingUnits
     *            the {@link ReportingUnitEntity}s to find the summaries for
     * @return a list of most recent message summaries for the supplied reporting units
     */
    List<MessageSummary> findMessageSummariesForReportingUnits(List<? extends ReportingUnitEntity> reportingUnits);
}
