/*
 * A plain mutable holder that the caller fills through the setters and the cone calculation reads
 * through ICCHull; every field stays null until set.
 */
package nl.raldarel.bics2.common.access.conecalc;

import nl.raldarel.bics2.common.access.reference.EUNRec28;
import nl.raldarel.bics2.common.conecalc.api.ICCHull;

/**
 * {@link ICCHull} as the caller fills it.
 */
public final class CCHull implements ICCHull {

    /**
     * ConeCalcQueryService maps each cargo's hull number to a hull by this value, so two hulls
     * with the same number make its Collectors.toMap call throw.
     */
    private Integer hullNumber;
    /**
     * A null type makes the calculation throw ConeCalculationException for any dangerous cargo on
     * this hull that is not a limited or excepted quantity.
     */
    private EUNRec28 hullType;
    private Boolean doubleWalled;
    private Boolean maritimeInlandWater;

    @Override
    public Integer getHullNumber() {
        return hullNumber;
    }

    public void setHullNumber(Integer hullNumber) {
        this.hullNumber = hullNumber;
    }

    @Override
    public EUNRec28 getHullType() {
        return hullType;
    }

    public void setHullType(EUNRec28 hullType) {
        this.hullType = hullType;
    }

    @Override
    public Boolean getDoubleWalled() {
        return doubleWalled;
    }

    public void setDoubleWalled(Boolean doubleWalled) {
        this.doubleWalled = doubleWalled;
    }

    @Override
    public Boolean getMaritimeInlandWater() {
        return maritimeInlandWater;
    }

    public void setMaritimeInlandWater(Boolean maritimeInlandWater) {
        this.maritimeInlandWater = maritimeInlandWater;
    }
}
