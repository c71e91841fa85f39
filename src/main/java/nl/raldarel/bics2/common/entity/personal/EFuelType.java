package nl.raldarel.bics2.common.entity.personal;

import java.util.Arrays;

/**
 * The fuel of a hull, with its code in voyage documents.
 */
public enum EFuelType {
    DIESEL("DSL"),
    LNG("LNG"),
    ELECTRIC("ELC"),
    HYDROGEN("HYD"),
    OTHER("OTH");

    private final String rawValue;

    EFuelType(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }

    /**
     * The fuel of a code, null for null or an unknown code.
     */
    public static EFuelType fromRawValue(String rawValue) {
        return Arrays.stream(values()).filter(v -> v.rawValue.equals(rawValue)).findFirst().orElse(null);
    }
}
