package nl.raldarel.bics2.common.entity.voyage;

/**
 * The number of blue cones (or lights) that a voyage shows for its dangerous goods.
 */
public enum ESignalling {
    NO_CONES,
    ONE_CONE,
    TWO_CONES,
    THREE_CONES
}
