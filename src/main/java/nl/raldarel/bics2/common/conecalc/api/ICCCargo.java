package nl.raldarel.bics2.common.conecalc.api;

/**
 * A cargo of a cone calculation, on the hull with its hull number. The container classification is
 * "N" without container, "T" in a tank container and "D" in another container.
 */
public interface ICCCargo {

    Integer getCargoNumber();

    Integer getHullNumber();

    String getAdnCode();

    Integer getWeightKg();

    String getContainerClassification();

    Boolean getLimitedOrExceptedQuantity();
}
