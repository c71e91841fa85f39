package nl.raldarel.bics2.common.util;

/**
 * String checks that Guava's Strings lacks.
 */
public final class Strings {

    private Strings() {
        // utility class
    }

    public static boolean isNullOrBlank(String value) {
        return value == null || value.isBlank();
    }
}
