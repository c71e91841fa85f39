/*
 * Converts a distance by scaling through centimetres as a common base.
 */
package nl.raldarel.bics2.common.util;

/**
 * Converts distances between units.
 */
public final class DistanceUnitConverter {

    private DistanceUnitConverter() {
        // utility class
    }

    public static double convert(double value, EDistanceUnit from, EDistanceUnit to) {
        // For example, 2.5 M to CM gives 2.5 * 100 / 1 = 250.
        return value * from.inCm() / to.inCm();
    }
}
