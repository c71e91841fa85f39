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
}
