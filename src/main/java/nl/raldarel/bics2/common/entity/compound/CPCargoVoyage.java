/*
 * Holds a cargo voyage entity together with its convoy, its waypoints in route order, its
 * consignments and its person extensions, keeping the references it is given. The operational
 * status is read from the entity, and whether the voyage may change follows from that status
 * alone, compared against the fixed LOCKED set. The name-giving vessel is looked up through the
 * convoy, and a missing convoy gives null.
 */
package nl.raldarel.bics2.common.entity.compound;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.Vessel;
import nl.raldarel.bics2.common.entity.file.Waypoint;
import nl.raldarel.bics2.common.entity.refdata.ReportingPoint;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;

/**
 * A cargo voyage with its convoy, the file's waypoints in route order and consignments, and its person extensions.
 */
public final class CPCargoVoyage {

    /**
     * While a message is on its way, and once cancelled or deleted, a voyage may not change.
     */
    private static final Set<EOperationalStatus> LOCKED = EnumSet.of(EOperationalStatus.ACTIVE_REPORTING_NEW,
        EOperationalStatus.ACTIVE_REPORTING_MODIFY, EOperationalStatus.ACTIVE_REPORTING_CANCEL,
        EOperationalStatus.ACTIVE_REPORTING_END, EOperationalStatus.ACTIVE_REPORTING_INTERRUPTION,
        EOperationalStatus.ACTIVE_REPORTING_RESTART, EOperationalStatus.ACTIVE_CANCELED, EOperationalStatus.DELETED);

    /**
     * The persisted voyage, which supplies both the operational status and the first reporting
     * point.
     */
    private final CargoVoyage entity;
    private final CPConvoy convoy;
    /**
     * CargoVoyageValidator takes index 0 as the origin and the last index as the destination, so
     * this order is the route order.
     */
    private final List<Waypoint> waypoints;
    private final List<CPConsignment> consignments;
    private final List<CPPersonExtension> personExtensions;

    public CPCargoVoyage(CargoVoyage entity, CPConvoy convoy, List<Waypoint> waypoints,
            List<CPConsignment> consignments, List<CPPersonExtension> personExtensions) {
        this.entity = entity;
        this.convoy = convoy;
        this.waypoints = waypoints;
        this.consignments = consignments;
        this.personExtensions = personExtensions;
    }

    public CargoVoyage entity() {
        return entity;
    }

    public CPConvoy getCPConvoy() {
        return convoy;
    }

    public List<Waypoint> getWaypoints() {
        return waypoints;
    }

    public List<CPConsignment> getConsignments() {
        return consignments;
    }

    public List<CPPersonExtension> getCPPersonExtensions() {
        return personExtensions;
    }

    /**
     * The entity holds the status in a wrapper, and getValue() unwraps it into the enum that
     * LOCKED is compared with.
     */
    public EOperationalStatus getOperationalStatus() {
        return entity.getOperationalStatus().getValue();
    }

    /**
     * For example, ACTIVE_REPORTING_MODIFY is in LOCKED and gives false, while PLANNED is not in
     * it and gives true.
     */
    public boolean isModifiable() {
        return !LOCKED.contains(getOperationalStatus());
    }

    public ReportingPoint getFirstCargoReportingPoint() {
        return entity.getFirstReportingPoint();
    }

    /**
     * The name-giving vessel of the convoy, null when there is none.
     */
    public Vessel namingVessel() {
        // With no convoy this returns null, and validateMinimalDataPresent then rejects the voyage
        // under "vessels".
        return convoy == null ? null : convoy.namingVessel();
    }
}
