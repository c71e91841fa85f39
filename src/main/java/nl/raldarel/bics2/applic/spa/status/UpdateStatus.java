/*
 * Mutable holder for one engine's last seen update status and the moment that status last changed.
 * UpdateStatusCache reads and writes it.
 */
package nl.raldarel.bics2.applic.spa.status;

import nl.raldarel.bics2.api.model.EUpdateStatus;

import org.joda.time.DateTime;

/**
 * Status of a certain update of the ARM engine.
 */
class UpdateStatus {
    /**
     * Both fields stay null until the cache records a first status change.
     */
    private EUpdateStatus lastStatus;

    private DateTime lastModificationDateTime;

    public EUpdateStatus getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(EUpdateStatus lastStatus) {
        this.lastStatus = lastStatus;
    }

    public DateTime getLastModificationDateTime() {
        return lastModificationDateTime;
    }

    public void setLastModificationDateTime(DateTime lastModificationDateTime) {
        this.lastModificationDateTime = lastModificationDateTime;
    }
}
