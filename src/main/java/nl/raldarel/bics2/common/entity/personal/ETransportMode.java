package nl.raldarel.bics2.common.entity.personal;

import java.util.Arrays;

/**
 * The mode of transport of a hull, with its UN/ECE recommendation 19 code.
 */
public enum ETransportMode {
    MARITIME("1"),
    INLAND_WATERWAY("8");

    private final String rawValue;

    ETransportMode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }

    /**
     * The mode of a code, null for null or an unknown code.
     */
    public static ETransportMode fromRawValue(String rawValue) {
        return Arrays.stream(values()).filter(v -> v.rawValue.equals(rawValue)).findFirst().orElse(null);
    }
}
