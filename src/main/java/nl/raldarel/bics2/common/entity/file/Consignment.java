/*
 * Cargo of a file between a loading and a discharge location, persisted with a required file. Both
 * locations may be null in storage; CargoVoyageValidator.validate requires them and places them on
 * the waypoint route.
 */
package nl.raldarel.bics2.common.entity.file;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.BaseEntity;
import nl.raldarel.bics2.common.entity.refdata.Location;

/**
 * Cargo of a file from its loading to its discharge location. Its good items refer to it.
 */
@Entity
@Table(name = "consignment")
public final class Consignment extends BaseEntity {

    @ManyToOne(optional = false)
    private BicsFile file;

    /**
     * The first waypoint with this location's domain key counts. On the route A, B, A, C, loading
     * at A gives index 0.
     */
    @ManyToOne
    private Location loadingLocation;

    /**
     * The last waypoint with this location's domain key counts, and it must come after the loading
     * index. On the route A, B, A, C, discharge at A gives index 2, which is valid because it is
     * greater than 0.
     */
    @ManyToOne
    private Location dischargeLocation;

    private Consignment() {
    }

    /**
     * Only the file is set here; both locations start as null.
     */
    public Consignment(BicsFile file) {
        this.file = file;
    }

    public BicsFile getFile() {
        return file;
    }

    public Location getLoadingLocation() {
        return loadingLocation;
    }

    public void setLoadingLocation(Location loadingLocation) {
        this.loadingLocation = loadingLocation;
    }

    public Location getDischargeLocation() {
        return dischargeLocation;
    }

    public void setDischargeLocation(Location dischargeLocation) {
        this.dischargeLocation = dischargeLocation;
    }
}
