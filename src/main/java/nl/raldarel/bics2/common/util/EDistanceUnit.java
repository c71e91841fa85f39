package nl.raldarel.bics2.common.util;

/**
 * Units of distance with their size in cm.
 */
public enum EDistanceUnit {
    CM(1),
    M(100);

    private final double cm;

    EDistanceUnit(double cm) {
        this.cm = cm;
    }

    double inCm() {
        return cm;
    }
}
