package nl.raldarel.bics2.applic.config;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.config.annotation.ScomDoc;

/**
 * Global config group "am_vessel_tonnage": how much cargo a hull may carry compared to its cargo
 * capacity.
 */
@GroupConfig("am_vessel_tonnage")
public final class VesselTonnageConfig implements IGlobalConfig {

    @ScomDoc("Het percentage van de laadcapaciteit van een schip dat de lading maximaal mag wegen.")
    private int cargoThresholdPercentage = 100;

    // Example: a capacity of 2000000 kg at 100 percent gives 2000000 kg.
    public long getCargoThreshold(long cargoCapacityKg) {
        return cargoCapacityKg * cargoThresholdPercentage / 100;
    }
}
