/*
 * One good of a consignment on one hull, persisted with a required consignment. It is dangerous
 * exactly when a dangerous good is set; otherwise it refers to a non-dangerous good. It also holds
 * a packing type, a gross weight in kg, a package count, a limited or excepted quantity flag and
 * an optional embedded container. Apart from the consignment, every field is set through setters.
 */
package nl.raldarel.bics2.common.entity.file;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.BaseEntity;
import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.entity.refdata.DangerousGood;
import nl.raldarel.bics2.common.entity.refdata.NonDangerousGood;
import nl.raldarel.bics2.common.entity.refdata.PackingType;

/**
 * A good of a consignment on one hull: a dangerous or another good, packed or in a container.
 */
@Entity
@Table(name = "good_item")
public final class GoodItem extends BaseEntity {

    /**
     * The consignment is required and is set only by the public constructor.
     */
    @ManyToOne(optional = false)
    private Consignment consignment;

    /**
     * validateVesselCargo requires this hull's domain key to belong to a vessel of the convoy.
     */
    @ManyToOne
    private Hull hull;

    /**
     * A dangerous good that is present decides isDangerousGood, even if a non-dangerous good is
     * also set.
     */
    @ManyToOne
    private DangerousGood dangerousGood;

    /**
     * This is required by validate only when no dangerous good is set.
     */
    @ManyToOne
    private NonDangerousGood nonDangerousGood;

    @ManyToOne
    private PackingType packingType;

    /**
     * As a primitive, the weight defaults to 0 and so fails the positive "weight" check until it
     * is set.
     */
    @Column(nullable = false)
    private long grossWeightKg;

    @Column
    private Integer numberOfPackages;

    @Column(nullable = false)
    private boolean limitedOrExceptedQuantity;

    /**
     * When a container is present, validate requires its number, type and stowage location.
     */
    @Embedded
    private Container container;

    private GoodItem() {
    }

    public GoodItem(Consignment consignment) {
        this.consignment = consignment;
    }

    public Consignment getConsignment() {
        return consignment;
    }

    public Hull getHull() {
        return hull;
    }

    public void setHull(Hull hull) {
        this.hull = hull;
    }

    /**
     * For example, an item with both a dangerous and a non-dangerous good counts as dangerous, so
     * validateSignalling then requires signalling on the voyage.
     */
    public boolean isDangerousGood() {
        return dangerousGood != null;
    }

    public DangerousGood getDangerousGood() {
        return dangerousGood;
    }

    public void setDangerousGood(DangerousGood dangerousGood) {
        this.dangerousGood = dangerousGood;
    }

    public NonDangerousGood getNonDangerousGood() {
        return nonDangerousGood;
    }

    public void setNonDangerousGood(NonDangerousGood nonDangerousGood) {
        this.nonDangerousGood = nonDangerousGood;
    }

    public PackingType getPackingType() {
        return packingType;
    }

    public void setPackingType(PackingType packingType) {
        this.packingType = packingType;
    }

    public long getGrossWeightKg() {
        return grossWeightKg;
    }

    public void setGrossWeightKg(long grossWeightKg) {
        this.grossWeightKg = grossWeightKg;
    }

    public Integer getNumberOfPackages() {
        return numberOfPackages;
    }

    public void setNumberOfPackages(Integer numberOfPackages) {
        this.numberOfPackages = numberOfPackages;
    }

    public boolean isLimitedOrExceptedQuantity() {
        return limitedOrExceptedQuantity;
    }

    public void setLimitedOrExceptedQuantity(boolean limitedOrExceptedQuantity) {
        this.limitedOrExceptedQuantity = limitedOrExceptedQuantity;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }
}
