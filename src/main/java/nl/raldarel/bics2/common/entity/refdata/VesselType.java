package nl.raldarel.bics2.common.entity.refdata;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A vessel or convoy type, known by its UN/ECE recommendation 28 code as domain key.
 */
@Entity
@Table(name = "vessel_type")
public final class VesselType extends ReferenceEntity {

    @Column(nullable = false)
    private boolean convoyType;

    private VesselType() {
    }
}
