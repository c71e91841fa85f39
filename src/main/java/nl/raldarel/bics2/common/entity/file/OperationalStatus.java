/*
 * Keeps one reporting unit's state as a JPA entity in operational_status, with its creation and
 * last-modified times. The state comes from the constructor or setValue, and setValue also stamps
 * lastModified with the current time. A caller that wants another modification time must therefore
 * call setLastModified after setValue. The creation time stays null until setCreateDateTime is
 * called.
 */
package nl.raldarel.bics2.common.entity.file;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.BaseEntity;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;

import org.joda.time.DateTime;

/**
 * The reporting state of one reporting unit, with the unit's creation and last modification time.
 */
@Entity
@Table(name = "operational_status")
public final class OperationalStatus extends BaseEntity {

    /**
     * Stored as the constant's name, so renaming an EOperationalStatus constant changes what
     * existing rows must hold; the column is not null, so a stored status needs a state.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status_value", nullable = false)
    private EOperationalStatus value;

    @Column
    private DateTime createDateTime;

    @Column
    private DateTime lastModified;

    /**
     * No-argument constructor for JPA to build instances when loading rows; application code uses
     * the public constructor.
     */
    private OperationalStatus() {
    }

    /**
     * Sets only the state; both times stay null here until set.
     */
    public OperationalStatus(EOperationalStatus value) {
        this.value = value;
    }

    public EOperationalStatus getValue() {
        return value;
    }

    /**
     * Sets the state and marks the unit modified now.
     */
    public void setValue(EOperationalStatus value) {
        this.value = value;
        // Uses Joda's current time in the default zone, so each state change moves the
        // modification time forward even if the state is unchanged.
        this.lastModified = DateTime.now();
    }

    public DateTime getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(DateTime createDateTime) {
        this.createDateTime = createDateTime;
    }


    public void setLastModified(DateTime lastModified) {
        this.lastModified = lastModified;
    }
}
