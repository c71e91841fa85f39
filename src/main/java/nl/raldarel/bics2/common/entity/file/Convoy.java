/*
 * The persisted convoy of a voyage, holding a type, whether it is in long formation, and four
 * dimensions in cm stored as separate nullable columns. getDimensions and setDimensions convert
 * between those columns and a ConvoyDimensions value.
 */
package nl.raldarel.bics2.common.entity.file;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import nl.raldarel.bics2.common.convoy.ConvoyDimensions;
import nl.raldarel.bics2.common.entity.BaseEntity;
import nl.raldarel.bics2.common.entity.refdata.VesselType;

/**
 * The convoy of a voyage: its type, formation and dimensions in cm. Its vessels refer to it.
 */
@Entity
@Table(name = "convoy")
public final class Convoy extends BaseEntity {

    /**
     * validateConvoyDimensions requires a type when the convoy has more than one vessel.
     */
    @ManyToOne
    private VesselType type;

    @Column(nullable = false)
    private boolean longFormation;

    /**
     * A null dimension means it is unknown; the validator accepts null but rejects zero or
     * negative values.
     */
    @Column
    private Integer lengthCm;

    @Column
    private Integer widthCm;

    @Column
    private Integer draughtCm;

    @Column
    private Integer heightCm;

    public VesselType getType() {
        return type;
    }

    public void setType(VesselType type) {
        this.type = type;
    }

    public boolean isLongFormation() {
        return longFormation;
    }

    public void setLongFormation(boolean longFormation) {
        this.longFormation = longFormation;
    }

    /**
     * A new value is built on each call. CPConvoy takes it once in its constructor, so a later
     * setDimensions does not change an existing CPConvoy.
     */
    public ConvoyDimensions getDimensions() {
        return new ConvoyDimensions(lengthCm, widthCm, draughtCm, heightCm);
    }

    /**
     * All four fields are overwritten, including with nulls, and a null argument fails on the
     * first getter.
     */
    public void setDimensions(ConvoyDimensions dimensions) {
        this.lengthCm = dimensions.getLengthCm();
        this.widthCm = dimensions.getWidthCm();
        this.draughtCm = dimensions.getDraughtCm();
        this.heightCm = dimensions.getHeightCm();
    }
}
