package nl.raldarel.bics2.common.entity.file;

/**
 * Whether a voyage carries hazardous goods, as reported.
 */
public enum EHazardousGoodsStatus {
    NO_DANGEROUS_GOODS_ON_BOARD,
    HAZARDOUS,
    DANGEROUS_GOODS_ON_BOARD,
    NO_CONES_CARRIED
}
