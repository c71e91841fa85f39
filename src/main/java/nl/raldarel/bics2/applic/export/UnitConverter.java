package nl.raldarel.bics2.applic.export;

/**
 * Unit conversion for the export templates, which name units by their text ("kg", "t").
 */
public final class UnitConverter {

    private UnitConverter() {
    }

    // Example: convert(2500, "kg", "t") gives 2.5. An unknown unit throws IllegalArgumentException.
    public static double convert(Number value, String fromUnit, String toUnit) {
        return MassUnitConverter.convert(value.doubleValue(), EMassUnit.fromText(fromUnit), EMassUnit.fromText(toUnit));
    }
}
