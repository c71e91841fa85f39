/*
 * Builds dashboard file summaries from the file query facade and answers whether a view changed.
 * getSummaries loads the files for the mapped view type with a status filter and turns each file
 * into a FileSummary. The nested toSummary turns each reporting unit into a ReportingUnitSummary,
 * making one extra facade lookup per unit for its last message. areSummariesChanged builds
 * nothing: it counts the reporting units modified since a time among the statuses that matter to
 * the view. API enums are mapped to their persistence and entity counterparts by constant name.
 */
package nl.raldarel.bics2.applic.spa.file.summary;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.EMessageType;
import nl.raldarel.bics2.api.model.ESummaryViewType;
import nl.raldarel.bics2.api.model.FileSummary;
import nl.raldarel.bics2.api.model.ReportingUnitSummary;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.persistence.access.IFileQueryFacade;
import nl.raldarel.bics2.applic.persistence.dao.file.VoyageFilter;
import nl.raldarel.bics2.applic.spa.file.convert.LanguageMapper;
import nl.raldarel.bics2.applic.spa.util.SpaParser;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.file.Vessel;
import nl.raldarel.bics2.common.entity.file.Waypoint;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;

import org.joda.time.DateTime;

/**
 * Implementation of {@link ISummaryController}. The active view holds the files that are neither archived nor
 * deleted, the archived view the archived ones.
 */
public final class SummaryController implements ISummaryController {

    /**
     * Every status except ARCHIVED and DELETED; EnumSet.complementOf takes whatever constants the
     * enum has.
     */
    private static final Set<EOperationalStatus> ACTIVE =
        EnumSet.complementOf(EnumSet.of(EOperationalStatus.ARCHIVED, EOperationalStatus.DELETED));

    // A unit that leaves a view changes that view too: the active view changes with any status, the archived
    // view when a unit is archived or deleted.
    private static final Set<EOperationalStatus> ARCHIVED_VIEW_CHANGES =
        EnumSet.of(EOperationalStatus.ARCHIVED, EOperationalStatus.DELETED);

    private final IFileQueryFacade fileQueryFacade;

    public SummaryController(IFileQueryFacade fileQueryFacade) {
        this.fileQueryFacade = fileQueryFacade;
    }

    @Override
    public List<FileSummary> getSummaries(ESummaryViewType viewType, ELanguage language) {
        VoyageFilter filter = new VoyageFilter();
        filter.setOperationalStatuses(ACTIVE);
        nl.raldarel.bics2.common.entity.ELanguage entityLanguage = LanguageMapper.toEntity(language);
        return fileQueryFacade.getFilteredBicsFiles(toEntity(viewType), filter).stream()
            .map(file -> toSummary(file, entityLanguage)).collect(Collectors.toList());
    }

    /**
     * Maps the API view type to the persistence enum by constant name; a name missing there makes
     * valueOf throw IllegalArgumentException.
     */
    private static nl.raldarel.bics2.applic.persistence.dao.file.ESummaryViewType toEntity(ESummaryViewType viewType) {
        return nl.raldarel.bics2.applic.persistence.dao.file.ESummaryViewType.valueOf(viewType.name());
    }

    private FileSummary toSummary(CPBicsFile file, nl.raldarel.bics2.common.entity.ELanguage language) {
        CPCargoVoyage cargoVoyage = file.getCPCargoVoyage();
        // The naming vessel may be absent; the vessel name is then left null instead of failing.
        Vessel vessel = cargoVoyage.namingVessel();
        FileSummary summary = new FileSummary().id(file.entity().getDossierId()).name(file.entity().getName())
            .vesselName(vessel == null ? null : vessel.getHull().getName())
            .reportingUnits(file.getReportingUnits().stream().map(this::toSummary).collect(Collectors.toList()));
        // Origin is the first waypoint and destination the last, so a single waypoint supplies
        // both, with its ETD as departure and its ETA as arrival. With no waypoints these four
        // fields stay unset.
        List<Waypoint> waypoints = cargoVoyage.getWaypoints();
        if (!waypoints.isEmpty()) {
            Waypoint origin = waypoints.get(0);
            Waypoint destination = waypoints.get(waypoints.size() - 1);
            summary.origin(locationName(origin, language)).departure(SpaParser.toDateTimeString(origin.getEtd()))
                .destination(locationName(destination, language))
                .arrival(SpaParser.toDateTimeString(destination.getEta()));
        }
        return summary;
    }

    private static String locationName(Waypoint waypoint, nl.raldarel.bics2.common.entity.ELanguage language) {
        return waypoint.getLocation() == null ? null : waypoint.getLocation().getName(language);
    }

    /**
     * One facade query per reporting unit, so a file with five units costs five lookups. The
     * message type is mapped by constant name, and the message status is null while the unit has
     * no message.
     */
    private ReportingUnitSummary toSummary(ReportingUnitEntity reportingUnit) {
        MessageSummary lastMessage = fileQueryFacade.findLastMessageSummaryForReportingUnit(reportingUnit);
        return new ReportingUnitSummary().id(reportingUnit.getPrimaryKey())
            .messageType(EMessageType.valueOf(reportingUnit.getMessageType().name()))
            .operationalStatus(reportingUnit.getOperationalStatus().getValue().name())
            .messageStatus(lastMessage == null ? null : lastMessage.getStatus().name());
    }

    @Override
    public boolean areSummariesChanged(DateTime since, ESummaryViewType viewType) {
        // The archived view passes only ARCHIVED and DELETED as the statuses to count, the active
        // view every status; a count above zero reports a change, so one modified unit is enough.
        Set<EOperationalStatus> statuses = viewType == ESummaryViewType.ARCHIVED ? ARCHIVED_VIEW_CHANGES
            : EnumSet.allOf(EOperationalStatus.class);
        return fileQueryFacade.countModifiedReportingUnits(since, statuses) > 0;
    }
}
