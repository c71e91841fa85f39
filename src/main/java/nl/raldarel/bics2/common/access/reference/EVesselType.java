package nl.raldarel.bics2.common.access.reference;

/**
 * The kind of vessel that a dangerous good entry of the ADN applies to.
 */
public enum EVesselType {
    DRY_CARGO,
    TANKER
}
