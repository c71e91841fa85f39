/*
 * Translates BicsXml hazardous-goods status codes to EHazardousGoodsStatus values and back. create
 * wraps the bidirectional map in a Guava Converter, so "DGY" converts to DANGEROUS_GOODS_ON_BOARD
 * and reverse() maps each of the four statuses back to its code; an unmapped code is rejected with
 * IllegalArgumentException.
 */
package nl.raldarel.bics2.applic.io.bicsxml.transform.v22;

import com.google.common.base.Converter;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Maps;

import nl.raldarel.bics2.common.entity.file.EHazardousGoodsStatus;

public final class HazardousGoodsStatusConverter {
    private static final ImmutableBiMap<String, EHazardousGoodsStatus> MAP = ImmutableBiMap.<String, EHazardousGoodsStatus>builder()
            .put("DGN", EHazardousGoodsStatus.NO_DANGEROUS_GOODS_ON_BOARD)
            .put("ACB", EHazardousGoodsStatus.HAZARDOUS)
            .put("DGY", EHazardousGoodsStatus.DANGEROUS_GOODS_ON_BOARD)
            .put("NCC", EHazardousGoodsStatus.NO_CONES_CARRIED)
            .build();

    private HazardousGoodsStatusConverter() {
    }

    public static Converter<String, EHazardousGoodsStatus> create() {
        return Maps.asConverter(MAP);
    }
}
