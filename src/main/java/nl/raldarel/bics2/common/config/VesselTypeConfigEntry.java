package nl.raldarel.bics2.common.config;

/**
 * Convoy attributes of a vessel type (UN Rec 28 code); for a convoy type, the number of vessels
 * it is made of.
 */
public final class VesselTypeConfigEntry {

    private String vesselTypeId;
    private boolean maritime;
    private boolean pushTow;
    private boolean tank;
    private int nrOfVessels = 1;
    private boolean longFormation;

    private VesselTypeConfigEntry() {
    }

    VesselTypeConfigEntry(String vesselTypeId, boolean pushTow, boolean tank, int nrOfVessels) {
        this.vesselTypeId = vesselTypeId;
        this.pushTow = pushTow;
        this.tank = tank;
        this.nrOfVessels = nrOfVessels;
    }

    public String getVesselTypeId() {
        return vesselTypeId;
    }

    public boolean isMaritime() {
        return maritime;
    }

    public boolean isPushTow() {
        return pushTow;
    }

    public boolean isTank() {
        return tank;
    }

    public int getNrOfVessels() {
        return nrOfVessels;
    }

    /**
     * Whether a convoy of this type may sail with all its vessels in one line.
     */
    public boolean isLongFormation() {
        return longFormation;
    }
}
