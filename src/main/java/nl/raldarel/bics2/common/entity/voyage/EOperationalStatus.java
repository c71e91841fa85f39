package nl.raldarel.bics2.common.entity.voyage;

/**
 * The reporting state of a reporting unit.
 */
public enum EOperationalStatus {
    PLANNED,
    ACTIVE_UNREPORTED,
    ACTIVE_REPORTING_NEW,
    ACTIVE_REPORTED,
    ACTIVE_REPORTING_MODIFY,
    ACTIVE_REPORTING_CANCEL,
    ACTIVE_REPORTING_END,
    ACTIVE_REPORTING_INTERRUPTION,
    ACTIVE_REPORTING_RESTART,
    ACTIVE_REPORTED_END,
    ACTIVE_REPORTED_INTERRUPTED,
    ACTIVE_CANCELED,
    ARCHIVED,
    DELETED;

    public boolean isPlanned() {
        return this == PLANNED;
    }

    /**
     * Whether the authorities hold the voyage as running: reported and neither ended nor cancelled.
     */
    public boolean isReported() {
        return this == ACTIVE_REPORTED || this == ACTIVE_REPORTED_INTERRUPTED;
    }

    public boolean isArchived() {
        return this == ARCHIVED;
    }
}
