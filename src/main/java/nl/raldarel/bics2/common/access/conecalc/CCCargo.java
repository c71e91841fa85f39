/*
 * Mutable ICCCargo that a caller fills through its setters before passing it in a CCInput to the
 * cone calculation; every field is a wrapper type and stays null until set.
 */
package nl.raldarel.bics2.common.access.conecalc;

import nl.raldarel.bics2.common.conecalc.api.ICCCargo;

/**
 * {@link ICCCargo} as the caller fills it.
 */
public final class CCCargo implements ICCCargo {

    /**
     * The calculation puts this number in its reason text and in the error for a cargo without a
     * known hull.
     */
    private Integer cargoNumber;
    /**
     * Looked up among the input's hulls; for a counted cargo, a missing hull or hull type throws
     * ConeCalculationException.
     */
    private Integer hullNumber;
    /**
     * Null or empty makes the calculation skip this cargo.
     */
    private String adnCode;
    private Integer weightKg;
    private String containerClassification;
    /**
     * Only Boolean.TRUE drops the cargo from the count; null counts like false.
     */
    private Boolean limitedOrExceptedQuantity;

    @Override
    public Integer getCargoNumber() {
        return cargoNumber;
    }

    public void setCargoNumber(Integer cargoNumber) {
        this.cargoNumber = cargoNumber;
    }

    @Override
    public Integer getHullNumber() {
        return hullNumber;
    }

    public void setHullNumber(Integer hullNumber) {
        this.hullNumber = hullNumber;
    }

    @Override
    public String getAdnCode() {
        return adnCode;
    }

    public void setAdnCode(String adnCode) {
        this.adnCode = adnCode;
    }

    @Override
    public Integer getWeightKg() {
        return weightKg;
    }

    public void setWeightKg(Integer weightKg) {
        this.weightKg = weightKg;
    }

    @Override
    public String getContainerClassification() {
        return containerClassification;
    }

    public void setContainerClassification(String containerClassification) {
        this.containerClassification = containerClassification;
    }

    @Override
    public Boolean getLimitedOrExceptedQuantity() {
        return limitedOrExceptedQuantity;
    }

    public void setLimitedOrExceptedQuantity(Boolean limitedOrExceptedQuantity) {
        this.limitedOrExceptedQuantity = limitedOrExceptedQuantity;
    }
}
