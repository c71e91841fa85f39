/*
 * Converts through kilograms as a pivot: the value is first scaled to kilograms, then from
 * kilograms to the target unit.
 */
package nl.raldarel.bics2.applic.export;

/**
 * Converts masses between units.
 */
public final class MassUnitConverter {

    private static final double KG_PER_TONNE = 1000.0;

    private MassUnitConverter() {
    }

    // Example: 1500 KG to T gives 1.5.
    public static double convert(double value, EMassUnit from, EMassUnit to) {
        // In the other direction, 2 T becomes 2000 kg and then stays 2000 KG.
        return fromKg(toKg(value, from), to);
    }

    private static double toKg(double value, EMassUnit unit) {
        switch (unit) {
            case KG:
                return value;
            case T:
                return value * KG_PER_TONNE;
            // An EMassUnit constant without a case here throws instead of converting silently.
            default:
                throw new IllegalArgumentException("Unhandled mass unit: " + unit);
        }
    }

    private static double fromKg(double valueKg, EMassUnit unit) {
        switch (unit) {
            case KG:
                return valueKg;
            case T:
                return valueKg / KG_PER_TONNE;
            default:
                throw new IllegalArgumentException("Unhandled mass unit: " + unit);
        }
    }
}
