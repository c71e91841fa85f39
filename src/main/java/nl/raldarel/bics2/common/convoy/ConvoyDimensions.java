/*
 * Holds a vessel's or convoy's length, width, draught and height in cm. Only the draught can
 * change after construction.
 */
package nl.raldarel.bics2.common.convoy;

/**
 * Dimensions of a vessel or convoy in cm; a dimension may be unknown (null).
 */
public final class ConvoyDimensions {

    private final Integer lengthCm;
    private final Integer widthCm;
    /**
     * The only mutable dimension, settable through setDraughtCm.
     */
    private Integer draughtCm;
    private final Integer heightCm;

    public ConvoyDimensions(Integer lengthCm, Integer widthCm, Integer draughtCm, Integer heightCm) {
        this.lengthCm = lengthCm;
        this.widthCm = widthCm;
        this.draughtCm = draughtCm;
        this.heightCm = heightCm;
    }

    public Integer getLengthCm() {
        return lengthCm;
    }

    public Integer getWidthCm() {
        return widthCm;
    }

    public Integer getDraughtCm() {
        return draughtCm;
    }

    public void setDraughtCm(Integer draughtCm) {
        this.draughtCm = draughtCm;
    }

    public Integer getHeightCm() {
        return heightCm;
    }
}
