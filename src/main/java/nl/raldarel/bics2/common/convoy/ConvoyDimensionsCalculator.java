package nl.raldarel.bics2.common.convoy;

import java.util.Collection;

import nl.raldarel.bics2.common.access.config.IConfigQueryService;

/**
 * Computes a convoy's dimensions from its type (see the vessel type config) and its vessels.
 */
public final class ConvoyDimensionsCalculator {

    private final IConfigQueryService configService;

    public ConvoyDimensionsCalculator(IConfigQueryService configService) {
        this.configService = configService;
    }

    public ConvoyDimensions computeConvoyDimensions(String convoyTypeCode, ConvoyDimensions nameGivingVesselDimensions,
            Collection<ConvoyDimensions> otherVesselDimensions, boolean isLongFormation) throws UnsupportedConvoyTypeException {
        throw new UnsupportedOperationException("Voyage files: storage, validation and the voyage file API");
    }

    public boolean isLongFormationPossible(String convoyTypeCode) {
        throw new UnsupportedOperationException("Voyage files: storage, validation and the voyage file API");
    }
}
