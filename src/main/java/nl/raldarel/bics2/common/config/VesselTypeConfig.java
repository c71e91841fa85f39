/*
 * Global config group mapping vessel and convoy type codes to convoy attributes, with a built-in
 * default list that lookups scan by code.
 */
package nl.raldarel.bics2.common.config;

import java.util.List;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.config.annotation.ScomDoc;

/**
 * Global config group "vessel_type": the convoy attributes of the vessel and convoy types.
 */
@GroupConfig("vessel_type")
public final class VesselTypeConfig implements IGlobalConfig {

    /**
     * The defaults use the package-private constructor, so maritime and longFormation are false
     * for each of them, and isLongFormationPossible answers false for every default type.
     */
    @ScomDoc("De konvooi-eigenschappen per scheepstype.")
    private List<VesselTypeConfigEntry> entries = List.of(
            new VesselTypeConfigEntry("8010", false, false, 1),
            new VesselTypeConfigEntry("8020", false, true, 1),
            new VesselTypeConfigEntry("8150", true, false, 1),
            new VesselTypeConfigEntry("8160", true, true, 1),
            new VesselTypeConfigEntry("8430", true, false, 1),
            new VesselTypeConfigEntry("8090", false, false, 2),
            new VesselTypeConfigEntry("8210", true, false, 2),
            new VesselTypeConfigEntry("8220", true, false, 3),
            new VesselTypeConfigEntry("8310", true, true, 2));

    public VesselTypeConfigEntry findConvoyConfigEntry(String vesselTypeId) {
        // Linear scan that returns the first entry whose code equals the argument, so with
        // duplicate codes the first wins, and null when none matches.
        return entries.stream().filter(e -> e.getVesselTypeId().equals(vesselTypeId)).findFirst().orElse(null);
    }

    public List<VesselTypeConfigEntry> allConvoyAttributes() {
        // Returns the stored list itself, not a copy.
        return entries;
    }
}
