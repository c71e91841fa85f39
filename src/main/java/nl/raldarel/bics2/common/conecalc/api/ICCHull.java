package nl.raldarel.bics2.common.conecalc.api;

import nl.raldarel.bics2.common.access.reference.EUNRec28;

/**
 * A hull of a cone calculation.
 */
public interface ICCHull {

    Integer getHullNumber();

    EUNRec28 getHullType();

    Boolean getDoubleWalled();

    Boolean getMaritimeInlandWater();
}
