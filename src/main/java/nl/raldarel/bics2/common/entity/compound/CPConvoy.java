package nl.raldarel.bics2.common.entity.compound;

import java.util.List;

import nl.raldarel.bics2.common.convoy.ConvoyDimensions;
import nl.raldarel.bics2.common.entity.file.Convoy;
import nl.raldarel.bics2.common.entity.file.Vessel;

/**
 * A convoy with its vessels and its dimensions as they are reported.
 */
public final class CPConvoy {

    private final Convoy entity;
    private final List<Vessel> vessels;
    private final ConvoyDimensions dimensions;

    public CPConvoy(Convoy entity, List<Vessel> vessels) {
        this.entity = entity;
        this.vessels = vessels;
        this.dimensions = entity.getDimensions();
    }

    public Convoy entity() {
        return entity;
    }

    public List<Vessel> getVessels() {
        return vessels;
    }

    public ConvoyDimensions getDimensions() {
        return dimensions;
    }

    /**
     * The vessel that gives the convoy its name, null when none does.
     */
    public Vessel namingVessel() {
        return vessels.stream().filter(Vessel::isNameGiving).findFirst().orElse(null);
    }
}
