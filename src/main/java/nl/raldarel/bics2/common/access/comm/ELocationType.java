package nl.raldarel.bics2.common.access.comm;

/**
 * The location of a voyage that a recipient condition's ISRS part is matched against.
 */
public enum ELocationType {
    ORIGIN,
    DESTINATION,
    WAYPOINT
}
