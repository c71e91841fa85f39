/*
 * Places one hull in a convoy as a JPA entity and records whether that vessel gives the convoy its
 * name. It also holds an optional draught in centimetres. The convoy and the name-giving flag are
 * fixed at construction, while the hull and the draught can be replaced later.
 */
package nl.raldarel.bics2.common.entity.file;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.BaseEntity;
import nl.raldarel.bics2.common.entity.personal.Hull;

/**
 * A hull in a convoy; one vessel of a convoy gives the convoy its name.
 */
@Entity
@Table(name = "vessel")
public final class Vessel extends BaseEntity {

    /**
     * Non-optional and without a setter, so a vessel stays in the convoy it was built for.
     */
    @ManyToOne(optional = false)
    private Convoy convoy;

    @ManyToOne
    private Hull hull;

    /**
     * Not null in the column and set only by the constructor.
     */
    @Column(nullable = false)
    private boolean nameGiving;

    /**
     * Draught in centimetres; boxed so that null means not given.
     */
    @Column
    private Integer draughtCm;

    /**
     * No-argument constructor used by JPA when loading rows.
     */
    private Vessel() {
    }

    public Vessel(Convoy convoy, Hull hull, boolean nameGiving) {
        this.convoy = convoy;
        this.hull = hull;
        this.nameGiving = nameGiving;
    }

    public Convoy getConvoy() {
        return convoy;
    }

    public Hull getHull() {
        return hull;
    }

    public void setHull(Hull hull) {
        this.hull = hull;
    }

    public boolean isNameGiving() {
        return nameGiving;
    }

    public Integer getDraughtCm() {
        return draughtCm;
    }

    public void setDraughtCm(Integer draughtCm) {
        this.draughtCm = draughtCm;
    }
}
