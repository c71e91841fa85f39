/*
 * Stores one stop of a file's route: the file, the stop's position in the route, and an optional
 * location. It also holds optional estimated arrival and departure times. The file and position
 * are set once by the public constructor. The location and times are set afterwards and stay null
 * until then.
 */
package nl.raldarel.bics2.common.entity.file;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.BaseEntity;
import nl.raldarel.bics2.common.entity.refdata.Location;

import org.joda.time.DateTime;

/**
 * A location of a file's route at its position, with the estimated times of arrival and departure.
 */
@Entity
@Table(name = "waypoint")
public final class Waypoint extends BaseEntity {

    /**
     * Non-optional link to the file whose route this stop belongs to; no setter changes it.
     */
    @ManyToOne(optional = false)
    private BicsFile file;

    /**
     * Order of this stop within its file's route, given only by the public constructor.
     */
    @Column(nullable = false)
    private int position;

    @ManyToOne
    private Location location;

    /**
     * Estimated time of arrival, null when not given.
     */
    @Column
    private DateTime eta;

    /**
     * Estimated time of departure, null when not given.
     */
    @Column
    private DateTime etd;

    private Waypoint() {
    }

    public Waypoint(BicsFile file, int position) {
        this.file = file;
        this.position = position;
    }

    public BicsFile getFile() {
        return file;
    }


    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public DateTime getEta() {
        return eta;
    }

    public void setEta(DateTime eta) {
        this.eta = eta;
    }

    public DateTime getEtd() {
        return etd;
    }

    public void setEtd(DateTime etd) {
        this.etd = etd;
    }
}
