package nl.raldarel.bics2.common.config;

import java.util.ArrayList;
import java.util.List;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.config.annotation.ScomDoc;

/**
 * Global config group "vessel_type": the convoy attributes of the vessel and convoy types.
 */
@GroupConfig("vessel_type")
public final class VesselTypeConfig implements IGlobalConfig {

    @ScomDoc("De konvooi-eigenschappen per scheepstype.")
    private List<VesselTypeConfigEntry> entries = new ArrayList<>();

    public VesselTypeConfigEntry findConvoyConfigEntry(String vesselTypeId) {
        return entries.stream().filter(e -> e.getVesselTypeId().equals(vesselTypeId)).findFirst().orElse(null);
    }

    public List<VesselTypeConfigEntry> allConvoyAttributes() {
        return entries;
    }
}
