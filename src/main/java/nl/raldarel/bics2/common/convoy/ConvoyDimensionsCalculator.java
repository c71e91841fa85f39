/*
 * Computes a convoy's length, width, draught and height from its vessels' dimensions. The vessel
 * type config is used only to reject unknown convoy types and to tell whether long formation is
 * possible. Each dimension is folded over the vessels with the null-propagating combine helpers,
 * so one unknown input makes that convoy dimension unknown.
 */
package nl.raldarel.bics2.common.convoy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BinaryOperator;
import java.util.function.Function;

import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.config.VesselTypeConfig;
import nl.raldarel.bics2.common.config.VesselTypeConfigEntry;

/**
 * Computes a convoy's dimensions from its type (see the vessel type config) and its vessels. In long formation all
 * vessels sail in one line; otherwise the other vessels lie side by side ahead of the name-giving vessel. A dimension
 * that one of the vessels it depends on does not know is unknown for the convoy.
 */
public final class ConvoyDimensionsCalculator {

    private final IConfigQueryService configService;

    public ConvoyDimensionsCalculator(IConfigQueryService configService) {
        this.configService = configService;
    }

    public ConvoyDimensions computeConvoyDimensions(String convoyTypeCode, ConvoyDimensions nameGivingVesselDimensions,
            Collection<ConvoyDimensions> otherVesselDimensions, boolean isLongFormation) throws UnsupportedConvoyTypeException {
        // A convoy type missing from the vessel type config throws before any arithmetic.
        if (findEntry(convoyTypeCode) == null) {
            throw new UnsupportedConvoyTypeException(convoyTypeCode);
        }
        // Copies the other vessels and adds the name-giving one, so all holds every vessel while
        // the caller's collection stays unchanged.
        List<ConvoyDimensions> all = new ArrayList<>(otherVesselDimensions);
        all.add(nameGivingVesselDimensions);

        Integer length;
        Integer width;
        if (isLongFormation) {
            // In long formation, lengths are added and the widest vessel sets the width; for
            // example, 8000 and 11000 long with widths 1140 and 950 gives 19000 by 1140.
            length = combine(all, ConvoyDimensions::getLengthCm, Integer::sum);
            width = combine(all, ConvoyDimensions::getWidthCm, Math::max);
        } else {
            // Side by side, the length is the name-giving length plus the longest other, and the
            // width is the larger of the name-giving width and the summed others. For example,
            // 11000×1140 with 7600×1140 and 7000×1140 gives 18600 by 2280.
            length = combine(nameGivingVesselDimensions.getLengthCm(),
                combine(otherVesselDimensions, ConvoyDimensions::getLengthCm, Math::max), Integer::sum);
            width = combine(nameGivingVesselDimensions.getWidthCm(),
                combine(otherVesselDimensions, ConvoyDimensions::getWidthCm, Integer::sum), Math::max);
        }
        // Draught and height are the maximum over all vessels in either formation.
        return new ConvoyDimensions(length, width, combine(all, ConvoyDimensions::getDraughtCm, Math::max),
            combine(all, ConvoyDimensions::getHeightCm, Math::max));
    }

    public boolean isLongFormationPossible(String convoyTypeCode) {
        VesselTypeConfigEntry entry = findEntry(convoyTypeCode);
        // An unknown convoy type counts as not allowing long formation.
        return entry != null && entry.isLongFormation();
    }

    private VesselTypeConfigEntry findEntry(String convoyTypeCode) {
        return configService.getGlobalConfig(VesselTypeConfig.class).findConvoyConfigEntry(convoyTypeCode);
    }

    private static Integer combine(Collection<ConvoyDimensions> dimensions, Function<ConvoyDimensions, Integer> dimension,
            BinaryOperator<Integer> operator) {
        // Starting at 0 means an empty collection gives 0, so with no other vessels the convoy
        // takes the name-giving vessel's length and width. Once a null appears, the result stays
        // null.
        Integer result = 0;
        for (ConvoyDimensions vessel : dimensions) {
            result = combine(result, dimension.apply(vessel), operator);
        }
        return result;
    }

    private static Integer combine(Integer first, Integer second, BinaryOperator<Integer> operator) {
        // Either operand null gives null, which marks the dimension as unknown.
        return first == null || second == null ? null : operator.apply(first, second);
    }
}
