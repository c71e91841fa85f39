/*
 * Declares three convoy lookups: dimensions from a convoy type code, each vessel's dimensions and
 * a long formation flag; candidate types from vessel type ids; and whether a type code allows long
 * formation.
 */
package nl.raldarel.bics2.applic.convoy;

import java.util.Collection;

import nl.raldarel.bics2.common.convoy.ConvoyDimensions;
import nl.raldarel.bics2.common.entity.refdata.VesselType;

/**
 * Resolves the dimensions and possible types of a convoy.
 */
public interface IConvoyAttributeResolver {

    ConvoyDimensions getConvoyDimensions(String convoyTypeCode, ConvoyDimensions nameGivingVesselDimensions,
            Collection<ConvoyDimensions> otherVesselDimensions, boolean isLongFormation);

    Collection<VesselType> getConvoyTypes(String nameGivingVesselTypeId, Collection<String> otherVesselTypes);

    boolean isLongFormationPossible(String convoyTypeCode);
}
